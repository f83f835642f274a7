/*
 * Parses XML with SAX into an object. The final three-argument transform methods feed a string or
 * a stream to a SwordXMLHandler and return whatever result that handler holds afterwards. The
 * constructor creates one SAXParser, with external general and parameter entities turned off, and
 * every call on the instance reuses it. The two-argument transform overloads return null here
 * unless they are overridden.
 */
package com.zaldavan.sword.core.kernel.base.transformer.xml;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.transformer.AbsTransformer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AbsXMLToObjectTransformer extends AbsTransformer {
	
	private SAXParser saxParser;
	
	/**
	 * Building the parser here means every instance starts with a parser ready, and construction
	 * fails instead of leaving the field null.
	 */
	public AbsXMLToObjectTransformer() throws SwordBaseCheckedException{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			// Both kinds of configuration failure are reported with the same checked exception
			// code.
			throw new SwordBaseCheckedException(2000010223, e);
		} catch (SAXException e) {
			throw new SwordBaseCheckedException(2000010223, e);
		}
	}

	public SAXParser getSaxParser() {
		return saxParser;
	}
	
	@Override
	public Object transform(Object src, String encoding) throws SwordBaseCheckedException {
		return null;
	}
	
	public Object transform(String srcXml, String encoding)
		throws SwordBaseCheckedException{
		return null;
	}
	
	public final Object transform(String srcXml, String encoding, SwordXMLHandler xmlHandler)
		throws SwordBaseCheckedException{
		
		try {
			// The string is encoded with the given encoding, and the stream overload then declares
			// that same encoding to the parser, so both sides agree. For example, "UTF-8" yields
			// UTF-8 bytes that are decoded as UTF-8.
			return transform(new ByteArrayInputStream(srcXml.getBytes(encoding)), encoding, xmlHandler);
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding name is put in the message parameters under key p0, and the
			// original exception is not attached.
			Map<String,Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", encoding);
			
			throw new SwordBaseCheckedException(2000010003, infoParams);
		}
	}
	
	public Object transform(InputStream xmlSource, String encoding)
		throws SwordBaseCheckedException{
		return null;
	}
	
	/**
	 * The string overload delegates here, so both paths share the same parsing, error codes and
	 * stream closing.
	 */
	public final Object transform(InputStream xmlSource, String encoding, SwordXMLHandler xmlHandler)
		throws SwordBaseCheckedException{
		
		try {
			SAXParser saxParser = getSaxParser(); 
			InputSource inputSource = new InputSource(xmlSource);
			// The encoding is passed to the parser explicitly for decoding the byte stream.
			inputSource.setEncoding(encoding);
			saxParser.parse(inputSource, xmlHandler);
			// The returned object comes from the handler that the parse filled in, not from the
			// parser.
			return xmlHandler.getResult();
		} catch (IOException e) {
			throw new SwordBaseCheckedException(2000010224, e);
		} catch (SAXException e) {
			throw new SwordBaseCheckedException(2000010224, e);
		} finally{
			// The stream is closed whether parsing succeeded or failed. If close itself fails, its
			// exception, with its own code, replaces any exception already on its way out.
			if( xmlSource != null ){
				try {
					xmlSource.close();
				} catch (IOException e) {
					throw new SwordBaseCheckedException(2000010225, e);
				}
			}
		}
	}

}

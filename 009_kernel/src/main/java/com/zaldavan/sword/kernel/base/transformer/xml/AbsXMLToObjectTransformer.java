/*
 * Base for transformers that turn XML, given as a string or a stream with a charset, into objects.
 * Each instance builds one SAX parser in its constructor with external general and parameter
 * entities switched off, and subclasses fetch it through getSaxParser. The generic Object overload
 * returns null.
 */
package com.zaldavan.sword.kernel.base.transformer.xml;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.transformer.AbsTransformer;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * <p>
 * Description : XML转变成javabean
 * </p>
 */
public abstract class AbsXMLToObjectTransformer extends AbsTransformer{
	private SAXParser saxParser;

	public AbsXMLToObjectTransformer() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If a parser setup exception is caught, only an error is logged and saxParser stays
			// null, so getSaxParser then returns null.
			saxParser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			log.error("AbsXmlToObjectTransformer构造解析器失败", e);
		} catch (SAXException e) {
			log.error("AbsXmlToObjectTransformer构造解析器失败", e);
		}
	}

	public SAXParser getSaxParser() {
		return saxParser;
	}

	public abstract Object transform(String content, String charset)
			throws SwordBaseCheckedException;

	public abstract Object transform(InputStream in, String charset)
			throws SwordBaseCheckedException;

	@Override
	public Object transform(Object data, String encoding)
			throws SwordBaseCheckedException {
		// Returns null for every input; the conversion work sits in the string and stream
		// overloads.
		return null;
	}

}

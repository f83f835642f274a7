/*
 * Turns taxML message XML into the nested Map/List result of MessageXMLHandler, using a parser
 * from the base class and a new handler per call that shares this object's list-identity and
 * abstract-node sets. Parse and IO failures are logged; the stream overload then returns null,
 * while the string overload still returns the handler's partial result after a SAX error.
 */
package com.zaldavan.sword.extensions.transformer.xml;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.transformer.xml.AbsXMLToObjectTransformer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MessageXMLToObjectTransformer extends AbsXMLToObjectTransformer{
	/**list元素属性**/
	private static final String listIdentity ="lrow";
	/**抽象节点**/
	private Set<String> abstractNode = new HashSet<String>();
	/**list元素属性**/
	private Set<String> listIdentitySet = new HashSet<String>();

	/**默认编码方式**/
	private String defaultEncoding="UTF-8";
	
	public MessageXMLToObjectTransformer(String listIdentity,Set<String> abstractNode)
	throws SwordBaseCheckedException {
		// With a null name the list-identity set stays empty, so no element is collected as a
		// list; the set-based constructor falls back to lrow instead.
		if (null != listIdentity) {
			listIdentitySet.add(listIdentity);
		}
		if (null != abstractNode) {
			this.abstractNode = abstractNode;
		}
	}
	
	public MessageXMLToObjectTransformer(Set<String> listIdentitySet,Set<String> abstractNode)
			throws SwordBaseCheckedException {
		if (null != listIdentitySet) {
			this.listIdentitySet = listIdentitySet;
		}else{
			this.listIdentitySet.add(listIdentity);
		}
		if (null != abstractNode) {
			this.abstractNode = abstractNode;
		}
	}
	
	public Object transform(InputStream is, String encoding)
			throws SwordBaseCheckedException {
		try {
			SAXParser saxParser = getSaxParser();
			try {
				MessageXMLHandler sinkHandler = new MessageXMLHandler(
						listIdentitySet, abstractNode);
				// The encoding argument is not used on this path.
				saxParser.parse(is, sinkHandler);
				return sinkHandler.getResult();
			} catch (IOException e) {
				log.error("SwordXmlToObject处理文件失败", e);
				return null;
			}
		} catch (SAXException e) {
			log.error("SwordXmlToObject转换数据失败", e);
			return null;
		}
	}

	public Object transform(String src, String encoding)
			throws SwordBaseCheckedException {
		if (encoding == null) {
			encoding = defaultEncoding;
		}
		ByteArrayInputStream stream;
		try {
			// getBytes and setEncoding below use the same charset, so the parser decodes the bytes
			// as they were encoded; a null encoding means UTF-8.
			stream = new ByteArrayInputStream(src.getBytes(encoding));
		} catch (UnsupportedEncodingException ex) {
			throw new SwordBaseCheckedException("不支持字段集" + encoding, ex);
		}
		InputSource inputSource = new InputSource(stream);
		inputSource.setEncoding(encoding);

		try {
			SAXParser saxParser = getSaxParser();
			MessageXMLHandler sinkHandler = new MessageXMLHandler(
					listIdentitySet, abstractNode);
			try {
				saxParser.parse(inputSource, sinkHandler);
			} catch (SAXException e) {
				// A SAX error is only logged; getResult still runs and yields a payload only if
				// the stack had already reached its final three entries.
				log.error("SwordXmlToObject处理文件失败", e);
			}
			return sinkHandler.getResult();
		} catch (IOException e) {
			log.error("SwordXmlToObject处理文件失败", e);
			return null;
		}
	}

	/**
	 * @return the listIdentitySet
	 */
	public Set<String> getListIdentitySet() {
		return listIdentitySet;
	}

	/**
	 * @param listIdentitySet the listIdentitySet to set
	 */
	public void setListIdentitySet(Set<String> listIdentitySet) {
		// The new set is passed to the handlers of later transform calls.
		this.listIdentitySet = listIdentitySet;
	}
	
	
}

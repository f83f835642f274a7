package com.zaldavan.sword.kernel.base.transformer.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * Description : 启乘SAX事件解析基类
 * </p>
 */
public abstract class SwordXMLHandler extends DefaultHandler {
	/**
	 * Receive notification of the beginning of the document.
	 * 
	 * @see org.xml.sax.ContentHandler#startDocument
	 */
	@Override
	public abstract void startDocument();

	/**
	 * Receive notification of the end of the document.
	 * 
	 * @see org.xml.sax.ContentHandler#endDocument
	 */
	@Override
	public abstract void endDocument();

	/**
	 * Receive notification of the start of an element.
	 * 
	 * @param uri
	 *            The Namespace URI, or the empty string if the element has no
	 *            Namespace URI or if Namespace processing is not being
	 *            performed.
	 * @param localName
	 *            The local name (without prefix), or the empty string if
	 *            Namespace processing is not being performed.
	 * @param qName
	 *            The qualified name (with prefix), or the empty string if
	 *            qualified names are not available.
	 * @param attrs
	 *            The attributes attached to the element. If there are no
	 *            attributes, it shall be an empty Attributes object.
	 * @see org.xml.sax.ContentHandler#startElement
	 */
	@Override
	public abstract void startElement(String uri, String localName,
			String qName, Attributes attrs);

	/**
	 * Receive notification of the end of an element.
	 * 
	 * @param uri
	 *            The Namespace URI, or the empty string if the element has no
	 *            Namespace URI or if Namespace processing is not being
	 *            performed.
	 * @param localName
	 *            The local name (without prefix), or the empty string if
	 *            Namespace processing is not being performed.
	 * @param qName
	 *            The qualified name (with prefix), or the empty string if
	 *            qualified names are not available.
	 * @see org.xml.sax.ContentHandler#endElement
	 */
	@Override
	public abstract void endElement(String uri, String localName, String qName);

	/**
	 * Receive notification of character data inside an element.
	 * 
	 * @param ch
	 *            The characters.
	 * @param start
	 *            The start position in the character array.
	 * @param length
	 *            The number of characters to use from the character array.
	 * @see org.xml.sax.ContentHandler#characters
	 */
	@Override
	public abstract void characters(char ch[], int start, int length);

	/**
	 * 返回解析结果
	 * 
	 * @return 解析结果
	 */
	public abstract Object getResult();
}

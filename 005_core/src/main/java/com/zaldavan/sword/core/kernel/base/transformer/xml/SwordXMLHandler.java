package com.zaldavan.sword.core.kernel.base.transformer.xml;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX事件解析基类：子类处理SAX事件并生成解析结果
 */
public abstract class SwordXMLHandler extends DefaultHandler {

	/**
	 * 返回解析结果
	 * 
	 * @return 解析结果
	 */
	public abstract Object getResult();
}

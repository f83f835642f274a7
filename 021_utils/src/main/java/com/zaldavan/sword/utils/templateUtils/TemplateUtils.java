/*
 * Renders a new StringTemplate from the text, filling its $name$ placeholders from the attribute
 * map on each call.
 */
package com.zaldavan.sword.utils.templateUtils;

import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;

/**
 * 文本模板工具类（StringTemplate，占位符形如$p0$）
 */
public class TemplateUtils {
	/**
	 * 用参数填充模板文本
	 */
	public static String generateString(String templateText, Map<String, Object> attributes) {
		StringTemplate template = new StringTemplate(templateText);
		template.setAttributes(attributes);
		return template.toString();
	}
}

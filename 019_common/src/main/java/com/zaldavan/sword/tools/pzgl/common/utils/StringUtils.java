/*
 * Tests whether a string is null or has no characters.
 */
package com.zaldavan.sword.tools.pzgl.common.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 字符串为null或长度为0时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}

/*
 * Makes text ASCII-only by escaping every char above 0x7f and copying the rest unchanged.
 */
package com.zaldavan.sword.tools.pzgl.common.utils;

/**
 * Unicode转换工具
 */
public class UnicodeUtil {

	/**
	 * 将中文等非ASCII字符转换为\\uXXXX形式（供properties文件使用），ASCII字符不变
	 */
	public static String chinaToUnicode(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (char c : str.toCharArray()) {
			if (c > 0x7f) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

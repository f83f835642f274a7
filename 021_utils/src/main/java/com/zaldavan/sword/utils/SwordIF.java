/*
 * Checks for null or empty-string objects, and for a flag equal to "Y".
 */
package com.zaldavan.sword.utils;

/**
 * 常用判断
 */
public class SwordIF {
	/**
	 * 对象为null或空字符串时为true
	 */
	public static boolean isNull(Object obj) {
		return obj == null || "".equals(obj);
	}

	/**
	 * 标志为"Y"时为true
	 */
	public static boolean isTrue(String flag) {
		return "Y".equals(flag);
	}
}

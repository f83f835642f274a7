/*
 * Produces random identifiers through UUID.randomUUID, as 36-character version-4 UUID strings.
 */
package com.zaldavan.sword.core.kernel.utils;

import java.util.UUID;

/**
 * 安全相关工具
 */
public class SwordSecurityUtils {

	/**
	 * 随机GUID，如"3f2504e0-4f89-11d3-9a0c-0305e82c3301"
	 */
	public static String randomGUID() {
		return UUID.randomUUID().toString();
	}
}

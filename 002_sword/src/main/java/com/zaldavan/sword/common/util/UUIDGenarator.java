/*
 * Returns a random UUID as 32 hex characters with its hyphens removed.
 */
package com.zaldavan.sword.common.util;

import java.util.UUID;

/**
 * 生成32位(去掉"-")的UUID
 */
public class UUIDGenarator {

	public static String nextUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}

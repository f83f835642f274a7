/*
 * Keeps string variables in one process-wide instance, created eagerly and reached through inst(),
 * and backed by a ConcurrentHashMap.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局变量存储，可通过JMX（GlobalVariables）查看和修改
 */
public final class SwordGlobalVariables implements ISwordGlobalVariablesMXBean {

	private static final SwordGlobalVariables instance = new SwordGlobalVariables();

	/**
	 * ConcurrentHashMap rejects null, so put with a null key or value, and get or remove with a
	 * null key, throw NullPointerException.
	 */
	private final Map<String, String> variables = new ConcurrentHashMap<String, String>();

	private SwordGlobalVariables() {
	}

	public static SwordGlobalVariables inst() {
		return instance;
	}

	/**
	 * @return 原值，不存在时为null
	 */
	@Override
	public String put(String key, String value) {
		return variables.put(key, value);
	}

	@Override
	public String get(String key) {
		return variables.get(key);
	}

	/**
	 * @return 被移除的值，不存在时为null
	 */
	@Override
	public String remove(String key) {
		return variables.remove(key);
	}
}

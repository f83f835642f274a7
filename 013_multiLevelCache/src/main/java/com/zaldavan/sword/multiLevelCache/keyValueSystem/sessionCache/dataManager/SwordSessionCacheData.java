/*
 * Holds one cached value together with the key path that locates it, a timeout in milliseconds and
 * the time it was last read. Reading the value refreshes that time, and canClear reports when the
 * entry has been idle for longer than its timeout.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.dataManager;

import java.util.Arrays;

/**
 * 缓存数据对象
 * 
 */
public class SwordSessionCacheData {
	// cache缓存键, 简单对象
	private Object[] keys;
	// cache数据
	private Object value;
	// 过期间隔
	private final long timeout;
	// 最后一次访问时间
	private volatile long lasttime;

	public SwordSessionCacheData(Object[] keys, Object value, long timeout) {
		super();
		this.keys = keys;
		this.value = value;
		this.lasttime = System.currentTimeMillis();
		this.timeout = timeout;
	}

	public long getLasttime() {
		return lasttime;
	}

	public Object[] getKeys() {
		return keys;
	}

	public long getTimeout() {
		return timeout;
	}

	public Object getValue() {
		// Reading resets the idle clock, so only entries that go unread for longer than timeout
		// become clearable.
		lasttime = System.currentTimeMillis();
		return value;
	}

	// 是否可以清除
	public boolean canClear() {
		// The test is strictly greater than. With timeout 300000 and lasttime 1000, the entry
		// becomes clearable from time 301001 on.
		return (System.currentTimeMillis() - lasttime) > timeout;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("keys: ").append(Arrays.toString(keys));
		str.append(", timeout: ").append(timeout);
		str.append(", lasttime: ").append(lasttime);
		str.append(", value: ").append(value.toString());
		return str.toString();
	}

	// 清除
	public void clear() {
		keys = null;
		value = null;
	}
}

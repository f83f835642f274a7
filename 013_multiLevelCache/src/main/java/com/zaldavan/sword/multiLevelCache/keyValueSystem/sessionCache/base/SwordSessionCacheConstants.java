/*
 * Service names that a socket request carries to choose a session cache operation.
 * DefaultRequestHandler compares them with equals, so the sending and receiving sides must use
 * exactly these strings.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.base;

public class SwordSessionCacheConstants {
	/**
	 * 数据缓存请求
	 */
	public final static String SWORD_CACHE_DATA_PUT = "Sword_Cache_Data_put";

	/**
	 * 查询缓存
	 */
	public final static String SWORD_CACHE_DATA_GET = "Sword_Cache_Data_get";

	/**
	 * 删除缓存
	 */
	public final static String SWORD_CACHE_DATA_DELETE = "Sword_Cache_Data_delete";
	
	/**
	 * 心跳包
	 */
	public final static String SWORD_CACHE_DATA_HEARTBEAT_EVENT = "Sword_Cache_Data_Heartbeat_Event";
	
	/**
	 * 清空所有缓存
	 */
	public final static String SWORD_CACHE_DATA_CLEAR = "Sword_Cache_Data_clear";
}

package com.zaldavan.sword.core.kernel.base.multiLevelCache;

import java.io.Serializable;

/**
 * 类 名 称：ISwordCacheKey
 * 内容摘要：多级缓存中的key格式规范
 */
public interface ISwordCacheKey extends Serializable {
	/** 会话缓存池名称 **/
	String SESSION_CACHE_POOL_NAME = "$SessionCachePool$";

	/**
	 * 方法名：keys
	 * 功能说明：取得缓存池名称中key对象
	 * @return Key对象组
	 */
	Object[] keys();
}

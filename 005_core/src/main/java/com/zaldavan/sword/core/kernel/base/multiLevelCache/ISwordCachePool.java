package com.zaldavan.sword.core.kernel.base.multiLevelCache;

import java.io.Serializable;

/**
 * 类 名 称：ISwordCachePool
 * 内容摘要：Cache池接口
 */
public interface ISwordCachePool extends Serializable {
	
	/**
	 * 方法名：getPoolName
	 * 功能说明：返回缓存池的名称
	 * @return 缓存池的名称
	 */
	public String getPoolName();

	/**
	 * 方法名：getCacheManager
	 * 功能说明：获取缓存池管理组件
	 * @return 缓存池管理组件
	 */
	public ISwordCacheManager getCacheManager();

	/**
	 * 方法名：put
	 * 功能说明：放入对象到缓存池中
	 * @param key 缓存池的key
	 * @param value 放入的对象value
	 * @param timeToLive 缓存存活时间
	 */
	public void put(Object key, Object value, int timeToLive);

	/**
	 * 方法名：get
	 * 功能说明：获取指定key的value
	 * @param key 指定的key
	 * @return 指定key的value
	 */
	public Object get(Object key);

	/**
	 * 方法名：remove
	 * 功能说明：删除缓存池中指定key的数据
	 * @param key 缓存池的key
	 * @return 返回是否删除成功
	 */
	public boolean remove(Object key);

	/**
	 * 方法名：clearCache
	 * 功能说明：清除缓存
	 * @return 是否清除缓存成功
	 */
	public boolean clearCache();

	/**
	 * 方法名：destroy
	 * 功能说明：清空销毁对象
	 */
	public void destroy();
}

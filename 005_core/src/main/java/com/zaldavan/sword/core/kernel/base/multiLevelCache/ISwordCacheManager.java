package com.zaldavan.sword.core.kernel.base.multiLevelCache;

import com.zaldavan.sword.core.kernel.base.dataElement.ConfigItem;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;
import java.util.Map;

/**
 * 类 名 称：ISwordCacheManager
 * 内容摘要：缓存管理组件接口
 */
public interface ISwordCacheManager {

	/**
	 * 方法名：start
	 * 功能说明：开启指定组件
	 * @param config 配置文件
	 * @throws SwordBaseCheckedException 抛出异常
	 */
	public void start(Map<String, String> config)
			throws SwordBaseCheckedException;

	/**
	 * 方法名：stop
	 * 功能说明：关闭指定组件
	 * @throws SwordBaseCheckedException 抛出异常
	 */
	public void stop() throws SwordBaseCheckedException;

	/**
	 * 方法名：getName
	 * 功能说明：取得管理组件名称
	 * @return 管理组件名称
	 */
	public String getName();

	/**
	 * 方法名：getNextCacheManager
	 * 功能说明：获取管理组件的下一节点
	 * @return Cache管理组件的下一节点对像
	 */
	public ISwordCacheManager getNextCacheManager();

	/**
	 * 方法名：putToKV
	 * 功能说明：向缓存池中存入数据
	 * @param poolName 池的名称
	 * @param key 池中的key
	 * @param value 存入的数据value
	 * @param liveTime 存活时间
	 * @param called 是否为存活状态
	 * @return
	 */
	public boolean putToKV(String poolName, Object key, Object value,
			Integer liveTime, boolean called);

	/**
	 * 方法名：getFromKV
	 * 功能说明：从缓存池中取得数据
	 * @param poolName 池的名称
	 * @param key 池中的key
	 * @param defineValue 定义valu值
	 * @param called 是否为存活状态
	 * @param <T> need缓存数据对象
	 * @return value 返回对应的value对象
	 */
	public <T> T getFromKV(String poolName, Object key, Class<T> defineValue,
			boolean called);

	/**
	 * 方法名：remove
	 * 功能说明：从缓存中删除指定池中的数据
	 * @param poolName 池的名称
	 * @param key 池中的key
	 * @return 是否删除成功
	 */
	public boolean remove(String poolName, Object key);

	/**
	 * 方法名：getAllCachePool
	 * 功能说明：取得所有的缓存池
	 * @return 所有缓存池的数据名称对应的键值
	 */
	public Map<String, ISwordCachePool> getAllCachePool();

	/**
	 * 方法名：clearPool
	 * 功能说明：清空指定缓存池
	 * @param poolName 缓存池名称
	 * @return
	 */
	public boolean clearPool(String poolName);

	/**
	 * 方法名：getConfig
	 * 功能说明：返回指定缓存池的配置的信息,通常只有Persistent类型的缓存池才会有
	 * @return 指定缓存池的配置的信息
	 */
	public List<ConfigItem> getConfig();

	/**
	 * 方法名：getStatus
	 * 功能说明：取得缓存池的统计信息，返回指定缓存池的统计信息， 通常Persistent会统计返回"ByteCacheGetTime","ByteCacheSize"等。
	 * @return 缓存池的统计信息
	 */
	public Map<String, List<ConfigItem>> getStatus();
}

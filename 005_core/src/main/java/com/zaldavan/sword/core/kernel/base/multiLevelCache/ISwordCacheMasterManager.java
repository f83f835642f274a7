package com.zaldavan.sword.core.kernel.base.multiLevelCache;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;
import java.util.Map;

/**
 * 类 名 称：ISwordCacheMasterManager
 * 内容摘要：Cache控制接口
 */
public interface ISwordCacheMasterManager {

	/**
	 * 方法名：startMultiLevelCacheManager
	 * 功能说明：开启所有的多级缓存
	 * @param configs 多级缓存配置信息
	 * @throws SwordBaseCheckedException 抛出异常信息
	 */
	public void startMultiLevelCacheManager(List<Map<String,String>> configs)throws SwordBaseCheckedException;

	/**
	 * 方法名：stopMultiLevelCacheManager
	 * 功能说明：关闭所有的多级缓存
	 * @throws SwordBaseCheckedException 抛出异常信息
	 */
	public void stopMultiLevelCacheManager() throws SwordBaseCheckedException;
	
	/**
	 * 方法名：getCacheManager
	 * 功能说明：获取相应的缓存管理
	 * @param managerName 管理的名称
	 * @return 相应的缓存管理组件对象
	 */
	public ISwordCacheManager getCacheManager(String managerName);
	
	/**
	 * 方法名：getAllCacheManagers
	 * 功能说明：获取所有缓存管理组件
	 * @return 所有缓存的管理组件
	 */
	public Map<String,ISwordCacheManager> getAllCacheManagers();
	
	/**
	 * 方法名：getDefaultManager
	 * 功能说明：获取默认缓存管理组件
	 * @return 默认缓存管理组件对象
	 */
	public ISwordCacheManager getDefaultManager();
}

package com.zaldavan.sword.kernel.base.multiLevelCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;
import java.util.Map;

/**
 * 定义多级缓存管理器标准操作
 * @see ISwordCacheManager
 * @see ISwordCachePool
 */
public interface ISwordCacheMasterManager {
	
    /**
	  * 启动多级缓存管理器
	  * @param parameterList
	  * @throws SwordBaseCheckedException
	  */
	public void startMultiLevelCacheManager(List<Map<String,String>> parameterList,List<Map<String,String>> sqlKeyParameterList)throws SwordBaseCheckedException;
	
	/**
	  * 停止多级缓存管理器
	  * @throws SwordBaseCheckedException
	  */
	public void stopMultiLevelCacheManager()throws SwordBaseCheckedException;
	
	/**
	 * 注册一个新的缓存池对象，同时指定该缓存池关联的数据加载管理器
	 * @param poolName 缓存池名称，在所有缓存服务器中唯一
	 * @param initialCapacity 指定缓存池的初始容量,为0时不操作
	 * @param exp 缓存池的超时时间.小于0时没有超时时间,为0时不操作
	 * @param managerName 指定本缓存池所在的缓存管理器名称
	 * @param version 缓存池版本
	 * @param canRefreshOnline 是否允许在线刷新
	 * @return
	 */
	public ISwordCachePool registerPool(String poolName, int initialCapacity,
			int exp, String managerName, String version, boolean canRefreshOnline)throws SwordBaseCheckedException;
	
	/**
	 * 将已创建的缓存池注册到其所属的缓存管理器
	 * @param cachePool
	 * @return
	 */
	public ISwordCachePool registerPool(ISwordCachePool cachePool)throws SwordBaseCheckedException;
	
	/**
	 * 注销一个缓存池
	 * @param poolName
	 * @throws SwordBaseCheckedException
	 */
	public void unRegisterPool(String poolName)throws SwordBaseCheckedException;
	
	/**
	 * 根据名称获取一个缓存管理器
	 * @param managerName
	 * @return
	 */
    public ISwordCacheManager getCacheManager(String managerName);
	
	/**
	 * 获取一个缓存池关联的缓存管理器
	 * @param poolName
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public ISwordCacheManager getCacheManagerByPoolName(String poolName)throws SwordBaseCheckedException;
	
	/**
	 *取得所有注册的缓存对象管理器
	 * @return
	 */
	public Map<String,ISwordCacheManager> getAllCacheManagers();
	
	/**
	 *取得所有注册的缓存对象初始化器.
	 * @return 缓存对象初始化器列表,无数据时为空
	 */
	public List<ISwordCacheDataManager> getCacheDataManagers();
	
}

package com.zaldavan.sword.kernel.base.multiLevelCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

/**
 * 定义注册到多级缓存服务器的缓存管理器标准操作
 * @see ISwordCacheMasterManager
 */
public interface ISwordCacheManager {
	
	/**
	 * 缓存池中对象类型
	 */
	public enum CacheManagerType{
		/**
		 * Pool objects are key/value entries; the manager is selected by this type, and RDBMS
		 * pools accept parameterised queries through loadData params.
		 */
		KEY_VALUE,
		RDBMS,
	}
	/**
	 * 启动缓存管理器
	 * @param parameter
	 * @throws SwordBaseCheckedException
	 */
	public void start(Map<String, String> parameter)throws SwordBaseCheckedException;
	
	/**
	 * 停止缓存管理器
	 * @throws SwordBaseCheckedException
	 */
	public void stop() throws SwordBaseCheckedException;

	/**
	 * 取缓存管理器类型
	 * @return
	 */
	public CacheManagerType getManagerType();
	
	/**
	 * 取缓存管理器负责管理的初始化动作实现对象。
	 * @return
	 */
	public ISwordCacheDataManager getCacheDataManager();
	
	/**
	 * 取缓存数据查询对象
	 * @return
	 */
	public ISwordCacheQuery getCacheQuery();
	
	/**
	 * 注册一个新的缓存池对象，该缓存池采用此缓存管理器来加载数据。
	 * 返回的ISwordCachePool对象除了可以通过ISwordCacheResult作为返回值返还到缓存池获取代码外，
	 * 还应完成通过调用本对象的ISwordCacheManager.getCachePool方法返回。
	 * @param poolName 缓存池名称，在所有缓存服务器中唯一
	 * @param version 缓存池版本
	 * @param initialCapacity 指定HASH类型缓存池的初始化槽位数量。
	 * @param exp 本缓存池的超时时间。
	 * @param canRefreshOnline  是否允许在线刷新。
	 * @return
	 */
	public ISwordCachePool registerPool(String poolName, String version, int initialCapacity,
			int exp, boolean canRefreshOnline) throws SwordBaseCheckedException;

	/**
	 * 注册一个已创建的缓存池对象。
	 * @param cachePool
	 * @return
	 */
	public ISwordCachePool registerPool(ISwordCachePool cachePool) throws SwordBaseCheckedException;

	/**
	 * 创建一个本缓存管理器类型的缓存池对象，不注册。
	 * @return
	 */
	public ISwordCachePool createCachePoolObject(String poolName, String version, int initialCapacity,
			int timeout, boolean canRefreshOnline) throws SwordBaseCheckedException;

	/**
	 * 注销一个缓存池。
	 * @param poolName 缓存池名称，在所有缓存服务器中唯一
	 */
	public void unRegisterPool(String poolName)throws SwordBaseCheckedException;
	
	/**
	 * 取缓存池对象。注意产生的多个ISwordCacheManager对象，其引用的ISwordCachePool对象都是相同的。
	 * @param poolName 缓存池名称，在所有缓存服务器中唯一
	 * @return
	 */
	public ISwordCachePool getCachePool(String poolName);
	
	/**
	 * 取全部缓存池。注意产生的多个ISwordCacheManager对象，其引用的ISwordCachePool对象都是相同的。
	 * @return
	 */
	public Map<String,ISwordCachePool> getAllCachePool();
	
	/**
	 * 为缓存管理器命名，以支持以名称为键在注册到多级缓存服务器后在服务器端获取到此对象。
	 * @return
	 */
	public String getName();
	
	/**
	 * 为此缓存管理器加注备注信息。
	 * @return
	 */
	public String getMemo();
	
	/**
    * 获得依赖此缓存管理器的缓存管理器
    */
	public String getNextCache();
	
	/**
    * 获得本缓存管理其是否生成JSON的标签
    */
	
	public boolean isGenerateJSON();
	
	/**
	 * Name of the data source the manager loads from; no rule is declared here for a null result.
	 */
	public String getDataSource();

	/**
	 * 缓存超时时间(秒)，0表示不超时
	 */
	public int getTimeOut();

	/**
	 * 缓存池是否使用直接内存
	 */
	public boolean isInDirectMemory();

	/**
	 * 是否为共享缓存管理器
	 */
	public boolean isSharedCacheManager();

	/**
	 * 取共享缓存池
	 */
	public ISwordCachePool getSharedCachePool();

	/**
	 * 取web用到的字段的小写别名
	 */
	public String[] getLowerCaseForWebColumns();
    
}

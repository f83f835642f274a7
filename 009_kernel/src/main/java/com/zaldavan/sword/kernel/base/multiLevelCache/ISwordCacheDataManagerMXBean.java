package com.zaldavan.sword.kernel.base.multiLevelCache;

import com.zaldavan.sword.kernel.base.hotswap.ISwordHotSwapEventListener;

/**
 * 类 名 称：ISwordCacheDataManagerMXBean
 * 内容摘要：定义多级缓存数据管理MBean
 */
public interface ISwordCacheDataManagerMXBean extends ISwordHotSwapEventListener {
	
	/**
	 * 方法名：isLazyload
	 * 功能说明：是否为lazyload
	 * @return 是否为lazyload
	 */
	public boolean isLazyload();
	
	/**
	 * 方法名：getDatsSource
	 * 功能说明：返回xml文件
	 * @return xml文件路径
	 */
	public String getDatsSource();
	
	/**
	 * 方法名：getLoadCacheParallel
	 * 功能说明：缓存并行的池的数量
	 * @return 缓存并行的池的数量
	 */
	public int getLoadCacheParallel();
	
	/**
	 * 方法名：getStringDataByPoolName
	 * 功能说明：取得相应缓存池中的内容数据
	 * @param poolName 缓存池名称
	 * @return 缓存池中的内容
	 * @throws Exception 抛出异常
	 */
	public String getStringDataByPoolName(String poolName) throws Exception;
	
	/**
	 * 方法名：saveStringDataToFileByPooName
	 * 功能说明：保存缓存池的内容数据到文件中
	 * @param poolName 缓存池名称
	 * @return 缓存池保存后的文件名
	 * @throws Exception 抛出异常
	 */
	public String saveStringDataToFileByPooName(String poolName) throws Exception;
	
	/**
	 * 方法名：getRowCountByPoolName
	 * 功能说明：取得缓存池中的数据行数
	 * @param poolName 缓存池名称
	 * @return 缓存池中的数据行数
	 * @throws Exception 抛出异常
	 */
	public Long getRowCountByPoolName(String poolName) throws Exception;
	
	/**
	 * 方法名：getVersionByPoolName
	 * 功能说明：取得相应缓存池的数据版本
	 * @param poolName 缓存池名称
	 * @return 缓存池的数据版本
	 * @throws Exception 抛出异常
	 */
	public String getVersionByPoolName(String poolName) throws Exception;
	
	/**
	 * 方法名：getDataSourceByPoolName
	 * 功能说明：取得相应缓存池的数据源文件
	 * @param poolName 缓存池的名称
	 * @return 数据源文件
	 * @throws Exception 抛出异常
	 */
	public String getDataSourceByPoolName(String poolName) throws Exception;
}

package com.zaldavan.sword.core.kernel.base.service;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * <p>
 * Description:服务管理MBean
 */
public interface ISwordServiceManagerMXBean {
	
	/**
	 * 启动服务
	 * 
	 * @param serviceName
	 * @throws Exception
	 */
	public void startService(String serviceName) throws SwordBaseCheckedException;
	
	/**
	 * 停止服务
	 * 
	 * @param serviceName
	 * @throws Exception
	 */
	public void stopService(String serviceName) throws SwordBaseCheckedException;
	
	/**
	 * 休眠服务
	 * 
	 * @param serviceName
	 * @throws Exception
	 */
	public void sleepService(String serviceName) throws SwordBaseCheckedException;
	
	/**
	 * 唤醒服务
	 * 
	 * @param serviceName
	 * @throws Exception
	 */
	public void weakupService(String serviceName) throws SwordBaseCheckedException;
	
	/**
	 * 查找某个服务调用类
	 * 
	 * @param serviceName
	 * @return
	 * @throws Exception
	 */
	public String findServiceClass(String serviceName) throws SwordBaseCheckedException;
	
	/**
	 * 判断服务是否存在
	 * @param serviceName
	 * @return
	 */
	public boolean existsService(String serviceName);
	
	/**
	 * 获得服务数量
	 * 
	 * @return
	 */
	public int getServiceCount();
	
	/**
	 * 返回服务最大调用层次
	 * 
	 * @return
	 */
	public int getMaxServiceCallLevel();
	
	/**
	 * 服务在服务器内最大调用层次，该层次由Java线程最大支持量动态计算
	 * 
	 * @return
	 */
	public int getMaxServerCallLevel();

	/**
	 * 设置服务调用最大层数
	 */
	public void setMaxServiceCallLevel(int maxServiceCallLevel);
	
	/**
	 * 获取异步调用服务数量
	 * 
	 * @return
	 */
	public int getMaxASyncService();

	/**
	 * 设置异步调用服务数量
	 */
	public void setMaxASyncService(int maxASyncService);
	
	/**
	 * 是否支持并行服务模式
	 * 
	 * @return
	 */
	public boolean isParallelServiceMode();
	
	/**
	 * 判断服务是否可以异步调用,只有并行模式下才可以被调用
	 * 
	 * @param methodName
	 * @param serviceName
	 * @return
	 * @throws Exception
	 */
	public boolean canASyncCall(String methodName, String serviceName) throws SwordBaseCheckedException;

	/**
	 *  返回是否支持结果拦截器
	 * @return
	 */
	public boolean isForcedCacheResult();

	/**
	 * 返回是否使用分布式缓存
	 * @return
	 */
	public boolean isUseDistributedCache();

	/**
	 * 返回 结果集缓存时间
	 * @return
	 */
	public int getValueCacheTimeout();

	/**
	 * 返回结果集缓存支持的最大结果集值
	 * @return
	 */
	public int getValueCacheSize();

	/**
	 * 返回版本号
	 * @return
	 */
	public long getVersion();

	/**
	 * 返回是否使用IOC容器
	 * @return
	 */
	public boolean isUseIoC();
}

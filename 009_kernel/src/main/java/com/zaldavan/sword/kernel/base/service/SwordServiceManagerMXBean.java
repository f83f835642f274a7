package com.zaldavan.sword.kernel.base.service;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * Each operation takes a service name as registered, and failures arrive as the checked exception.
 */
public interface SwordServiceManagerMXBean{
	
	/**
	 * 启动服务
	 * 
	 * @param servicenName 服务名
	 * @throws SwordBaseCheckedException
	 */
	public void startService(String servicenName) throws SwordBaseCheckedException;

	/**
	 * 关闭或停止服务
	 * 
	 * @param servicenName 服务名
	 * @throws SwordBaseCheckedException
	 */
	public void stopService(String servicenName) throws SwordBaseCheckedException;

	/**
	 * 服务休眠
	 * 
	 * @param servicenName 服务名
	 * @throws SwordBaseCheckedException
	 */
	public void sleepService(String servicenName) throws SwordBaseCheckedException;

	/**
	 * 唤醒服务
	 * 
	 * @param servicenName 服务名
	 * @throws SwordBaseCheckedException
	 */
	public void weakupService(String servicenName) throws SwordBaseCheckedException;

	/**
	 * 根据服务名，返回对应的服务类名
	 * 
	 * @param servicenName 服务名
	 * @throws SwordBaseCheckedException
	 */
	public String findServiceClass(String servicenName) throws SwordBaseCheckedException;

	/**
	 * 返回已注册服务的数量
	 * */
	public int getServiceCount();

	/**
	 * 取服务最大嵌套调用层次
	 * */
	public int getMaxServiceCallLevel();

	/**
	 * 设置服务最大嵌套调用层次
	 * */
	public void setMaxServiceCallLevel(int maxServiceCallLevel);
	
	/**
	 * 获取框架版本号
	 */
	public long getVersion();
}

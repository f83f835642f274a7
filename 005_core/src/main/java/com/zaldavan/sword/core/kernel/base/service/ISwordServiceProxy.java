package com.zaldavan.sword.core.kernel.base.service;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * Generated proxy classes implement this interface, and callService dispatches on a method index,
 * not on a method name.
 */
public interface ISwordServiceProxy{

	/**
	 * 设置组件
	 * 
	 * @param service
	 */
	public void setService(Object service) throws SwordBaseCheckedException;

	/**
	 * 获得服务类
	 * 
	 * @return
	 */
	public Class<?> getServiceClass();
	
	/**
	 * 设置服务类
	 * 
	 * @param serviceClass
	 */
	public void setServiceClass(Class<?> serviceClass);

	/**
	 * 设置日志
	 * 
	 * @param serviceClass
	 */
	public void setLogger(Class<?> serviceClass);

	/**
	 * 调用服务方法，该方法为服务调用生成的代理类，不要在代码中调用该方法
	 * 
	 * @param serviceName
	 * @param methodIndex
	 * @param parameters
	 * @param serviceContainer
	 * @param filterCallType
	 * @return
	 * @throws Exception
	 */
	public Object callService(String serviceName, int methodIndex, Object[] parameters, SwordServiceContainer serviceContainer, Class<?> filterCallType) throws Exception;
}

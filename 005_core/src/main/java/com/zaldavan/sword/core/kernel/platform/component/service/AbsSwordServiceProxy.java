/*
 * Base for service proxies that holds the service object, its Class and a logger for subclasses.
 * setService may refuse the object; the other setters store their argument as given.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.ISwordServiceProxy;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.utils.CheckUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

public abstract class AbsSwordServiceProxy implements ISwordServiceProxy {
	
	/**
	 * @description log日志工具
	 */
	protected SwordLogUtils log;
	
	/**
	 * @description Sword服务对象
	 */
	protected Object  service;
	
	/**
	 * @description Sword服务对应的Class
	 */
	private Class<?>  serviceClass;

	/**
	 * @description: 设置业务处理类，开发模式下先进行调用安全检查
	 * @param service 业务处理类
	 */
	@Override
	public void setService(Object service) throws SwordBaseCheckedException {
		// The check runs before the assignment, so if it throws, the previously set service stays
		// in place.
		if (SwordServerContext.isDevelopMode())
			CheckUtils.callSecurityCheck();
		this.service = service;
	}
	
	@Override
	public Class<?> getServiceClass() {
		return serviceClass;
	}
	
	@Override
	public void setServiceClass(Class<?> serviceClass) {
		this.serviceClass = serviceClass;
	}

	@Override
	public void setLogger(Class<?> serviceClass) {
		this.log = SwordLogUtils.getLogger(serviceClass);
	}
}

/*
 * Stores the target service instance for proxy subclasses in a plain protected field that
 * subclasses read directly and that callers set and read through the ISwordServiceProxy accessors.
 */
package com.zaldavan.sword.kernel.platform.component.service;

import com.zaldavan.sword.kernel.base.service.ISwordServiceProxy;

/**
 * 服务代理基类，由服务管理器用javassist生成的代理类继承，生成的callService方法通过service调用服务方法
 */
public abstract class AbsSwordServiceProxy implements ISwordServiceProxy {

	/** 代理调用的服务实例 */
	protected Object service;

	@Override
	public void setService(Object service) {
		this.service = service;
	}

	@Override
	public Object getService() {
		return service;
	}
}

/*
 * Holds one service's loader name, descriptor, shared instance and state, plus a proxy slot that
 * starts null until setServiceProxy fills it. getMethodIndex reads the index straight from the
 * descriptor on every call.
 */
package com.zaldavan.sword.kernel.base.service;

import com.zaldavan.sword.kernel.platform.component.service.SwordServiceInfo;

/**
 * 服务容器，封装了服务对象、服务描述信息、服务代理和服务状态
 */
public class SwordServiceContainer {

	/** 加载服务类的类加载器名称，非SwordClassLoader加载时为null */
	public final String classLoaderName;

	/** 服务描述信息 */
	public final SwordServiceInfo serviceInfo;

	/** 服务实例，同一服务容器类的全部服务共用一个实例 */
	public final Object service;

	/** 服务状态：1启动中，2运行，3休眠，4停止，5异常(服务代理生成失败) */
	public volatile byte serviceState;

	/** 服务代理，首次使用或启动时生成，之后不再改变 */
	private volatile ISwordServiceProxy serviceProxy;

	public SwordServiceContainer(String classLoaderName, SwordServiceInfo serviceInfo, Object service, byte serviceState) {
		this.classLoaderName = classLoaderName;
		this.serviceInfo = serviceInfo;
		this.service = service;
		this.serviceState = serviceState;
	}

	public ISwordServiceProxy getServiceProxy() {
		return serviceProxy;
	}

	/**
	 * The field is volatile, so a proxy stored here is visible to any thread that later calls
	 * getServiceProxy, without locking.
	 */
	public void setServiceProxy(ISwordServiceProxy serviceProxy) {
		this.serviceProxy = serviceProxy;
	}

	/**
	 * 返回服务方法在服务容器类中的索引，服务代理据此选择要调用的方法
	 */
	public byte getMethodIndex() {
		return serviceInfo.methodIndex;
	}
}

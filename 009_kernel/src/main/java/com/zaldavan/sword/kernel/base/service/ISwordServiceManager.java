package com.zaldavan.sword.kernel.base.service;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceFilterManager;
import com.zaldavan.sword.kernel.platform.component.service.async.SwordAsyncServiceEngine;

import java.util.Collection;
import java.util.List;

/**
 * 服务管理器接口，提供服务容器的查找、异步服务引擎及服务过滤器管理器
 */
public interface ISwordServiceManager extends SwordServiceManagerMXBean {

	/**
	 * 根据服务名查找服务容器，未注册的服务返回null
	 * 
	 * @param serviceName 服务名
	 * @throws SwordBaseCheckedException 服务已停止或状态异常
	 */
	public SwordServiceContainer findServiceContainerByServieName(String serviceName) throws SwordBaseCheckedException;

	/**
	 * 根据服务容器类名查找其中的全部服务容器
	 * 
	 * @param serviceContainerName 服务容器类名
	 * @throws SwordBaseCheckedException 没有该服务容器
	 */
	public List<SwordServiceContainer> findServiceContainersByContainerName(String serviceContainerName) throws SwordBaseCheckedException;

	/**
	 * 返回异步服务引擎
	 */
	public SwordAsyncServiceEngine getAsyncServiceEngine();

	/**
	 * 返回全部已注册服务的服务容器
	 */
	public Collection<SwordServiceContainer> getAllService();

	/**
	 * 返回服务过滤器管理器
	 */
	public ISwordServiceFilterManager getServiceFilterManager();
}

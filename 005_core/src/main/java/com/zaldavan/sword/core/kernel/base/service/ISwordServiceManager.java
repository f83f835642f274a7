/*
 * Declares what the service manager offers: finding a service container by name, reaching the
 * async engine, the call-cost analyser and the filter manager, listing service information either
 * flat or grouped by container, and wrapping a result value into a cache object. It extends the
 * MXBean interface, so the management view is declared there. Several getters can return null, as
 * their own comments state, so callers must check before use.
 */
package com.zaldavan.sword.core.kernel.base.service;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.async.analysiser.ISwordServiceCallCostAnalysiser;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceFilterManager;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceContainerSimpleInfo;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceInfo;
import com.zaldavan.sword.core.kernel.platform.component.service.async.SwordAsyncServiceEngine;

import java.util.List;

/**
 * 服务管理器接口，注册到SwordComponentRef.serviceManager
 */
public interface ISwordServiceManager extends ISwordServiceManagerMXBean {

	/**
	 * 根据服务名查找服务容器，未注册的服务返回null
	 * 
	 * @throws SwordBaseCheckedException 服务已停止、代理生成出错或未加载
	 */
	public SwordServiceContainer findServiceContainerByServieName(String serviceName) throws SwordBaseCheckedException;

	/**
	 * No null case is declared for this getter, unlike the analyser and filter manager getters
	 * below.
	 */
	public SwordAsyncServiceEngine getAsyncServiceEngine();

	/**
	 * 服务调用开销分析器，未启用异步服务时为null
	 */
	public ISwordServiceCallCostAnalysiser getServiceCallCostAnalysiser();

	/**
	 * 服务过滤器管理器，平台启动后没有过滤器时可为null
	 */
	public ISwordServiceFilterManager getServiceFilterManager();

	/**
	 * Flat form of the service information, as opposed to the per-container summaries returned by
	 * getAllServiceSimpleInfo.
	 */
	public List<SwordServiceInfo> getAllServiceInfo();

	/**
	 * 按服务容器分组的服务概要信息
	 */
	public List<SwordServiceContainerSimpleInfo> getAllServiceSimpleInfo();

	/**
	 * 将服务结果包装为结果缓存对象
	 */
	public ISwordServiceValueCacheObject createValueCacheObject(Object value);
}

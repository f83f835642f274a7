/*
 * Declares how the three kinds of service-call filters are added, removed and listed: before,
 * after and exception filters. Each kind is kept separately, each registration carries a priority
 * index, and each getter returns the filters of one kind.
 */
package com.zaldavan.sword.kernel.base.service.filter;

import java.util.List;

/**
 * 服务过滤器管理器，管理服务调用的前置、后置和异常过滤器。
 * 过滤器按索引号(优先级)从小到大执行，索引号相同时按注册先后执行。
 */
public interface ISwordServiceFilterManager {

	public void registerBeforeFilter(ISwordServiceBeforeFilter filter, int index);

	public void unRegisterBeforeFilter(ISwordServiceBeforeFilter filter);

	public void registerAfterFilter(ISwordServiceAfterFilter filter, int index);

	public void unRegisterAfterFilter(ISwordServiceAfterFilter filter);

	public void registerExceptionFilter(ISwordServiceExceptionFilter filter, int index);

	public void unRegisterExceptionFilter(ISwordServiceExceptionFilter filter);

	public List<ISwordServiceBeforeFilter> getAllBeforeFilter();

	public List<ISwordServiceAfterFilter> getAllAfterFilter();

	public List<ISwordServiceExceptionFilter> getAllExceptionFilter();
}

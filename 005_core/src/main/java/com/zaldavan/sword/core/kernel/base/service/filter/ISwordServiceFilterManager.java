/*
 * Contract for adding and removing the before, after and exception filters run around service
 * calls, each kind held in its own ordered list. Registration places a filter by index; removal
 * needs only the filter instance.
 */
package com.zaldavan.sword.core.kernel.base.service.filter;

import java.util.List;

/**
 * 服务过滤器管理器，管理服务调用的前置、后置和异常过滤器。
 * 过滤器按索引号从小到大执行，索引号相同时按注册先后执行。
 */
public interface ISwordServiceFilterManager {

	public void registerBeforeFilter(ISwordServiceBeforeFilter filter, int index);

	/**
	 * Removal is by instance, so the index given at registration is not needed.
	 */
	public void unRegisterBeforeFilter(ISwordServiceBeforeFilter filter);

	public void registerAfterFilter(ISwordServiceAfterFilter filter, int index);

	public void unRegisterAfterFilter(ISwordServiceAfterFilter filter);

	public void registerExceptionFilter(ISwordServiceExceptionFilter filter, int index);

	public void unRegisterExceptionFilter(ISwordServiceExceptionFilter filter);

	/**
	 * @return 前置过滤器，没有时为null
	 */
	public List<ISwordServiceBeforeFilter> getAllBeforeFilter();

	/**
	 * @return 后置过滤器，没有时为null
	 */
	public List<ISwordServiceAfterFilter> getAllAfterFilter();

	/**
	 * @return 异常过滤器，没有时为null
	 */
	public List<ISwordServiceExceptionFilter> getAllExceptionFilter();
}

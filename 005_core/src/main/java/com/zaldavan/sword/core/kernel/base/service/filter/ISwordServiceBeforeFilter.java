/*
 * Declares a hook that receives the service class, the service name and the argument array before
 * a call, and that may throw a checked exception.
 */
package com.zaldavan.sword.core.kernel.base.service.filter;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

public interface ISwordServiceBeforeFilter {
	public void before(Class<?> serviceClass,String serviceName, Object[] parameter) throws SwordBaseCheckedException;
}

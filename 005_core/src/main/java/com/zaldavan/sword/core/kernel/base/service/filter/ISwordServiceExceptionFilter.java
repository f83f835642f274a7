/*
 * Declares a hook that receives the service class, the service name, the arguments and the checked
 * exception raised, and that may throw one of its own.
 */
package com.zaldavan.sword.core.kernel.base.service.filter;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

public interface ISwordServiceExceptionFilter {
	public void exception(Class<?> serviceClass,String serviceName, Object[] parameter, SwordBaseCheckedException e) throws SwordBaseCheckedException;
}

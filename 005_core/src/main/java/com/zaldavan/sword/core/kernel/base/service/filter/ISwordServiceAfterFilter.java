/*
 * Declares a hook that receives the service class, the service name, the argument array and the
 * returned value, and that may throw a checked exception.
 */
package com.zaldavan.sword.core.kernel.base.service.filter;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

public interface ISwordServiceAfterFilter {
	public void after(Class<?> serviceClass,String serviceName, Object[] parameter,Object re) throws SwordBaseCheckedException;
}

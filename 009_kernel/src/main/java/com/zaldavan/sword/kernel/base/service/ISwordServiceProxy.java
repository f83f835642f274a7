/*
 * Contract for holding a service object and calling its methods by name with an argument array.
 */
package com.zaldavan.sword.kernel.base.service;

public interface ISwordServiceProxy {

	void setService(Object object);

	Object getService();

	Object callService(String methodName, byte category,
			Object paramValue[]) throws Exception;

}

package com.zaldavan.sword.kernel.base.service.async;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * Exactly one of result and exception is expected to carry information, and a null result can also
 * mean the service returned nothing.
 */
public interface ISwordASyncServiceCallbackProcesser {

	/**
	 * 异步调用返回处理方法;
	 * 
	 * @param result
	 *            异步调用返回值，如没有返回值，值为null
	 * @param exception
	 *            异步调用中断后抛出的异常，如没任何异常，值为null
	 * 
	 * @return 返回返回处理方法执行结果，该结果将填充到{@link ISwordASyncServiceAPI}的getCallbackResult()方法返回值
	 * */
	public Object callback(Object result, SwordBaseCheckedException exception);
}

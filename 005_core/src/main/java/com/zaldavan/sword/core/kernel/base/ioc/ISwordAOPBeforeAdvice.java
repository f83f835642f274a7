package com.zaldavan.sword.core.kernel.base.ioc;

import com.zaldavan.sword.core.kernel.base.interfc.ISwordCloneable;

import java.lang.reflect.Method;

/**
 * 前置通知，在连接点正常方法调用执行之前执行。
 *
 * @see ISwordCloneable : sword中的复制接口。
 */
public interface ISwordAOPBeforeAdvice extends
		ISwordCloneable<ISwordAOPBeforeAdvice> {

	/**
	 * 在连接点方法执行之前执行的方法
	 * 
	 * @param target
	 *            目标对象。
	 * @param method
	 *            目标对象中执行的方法。
	 * @param args
	 *            执行方法所传递的参数options。
	 * @throws Throwable
	 *             该层抛出的异常。
	 */
	public void doBefore(Object target, Method method, Object[] args)
			throws Throwable;
}

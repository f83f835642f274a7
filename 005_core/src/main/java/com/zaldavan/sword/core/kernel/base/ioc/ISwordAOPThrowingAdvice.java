package com.zaldavan.sword.core.kernel.base.ioc;

import com.zaldavan.sword.core.kernel.base.interfc.ISwordCloneable;

import java.lang.reflect.Method;

/**
 * 当目标方法执行抛出异常后执行。
 *
 * @see ISwordCloneable : sword中的复制接口。
 */
public interface ISwordAOPThrowingAdvice extends
		ISwordCloneable<ISwordAOPThrowingAdvice> {

	/**
	 * 在连接点方法抛出异常后执行的方法
	 * 
	 * @param target
	 *            目标对象。
	 * @param method
	 *            目标对象中执行的方法。
	 * @param args
	 *            执行方法所传递的参数options。
	 * @param t
	 *            执行方法所抛出的异常。
	 * @throws Throwable
	 *             该层抛出的异常。
	 */
	public Object doThrowing(Object target, Method method, Object[] args,
			Throwable t) throws Throwable;
}

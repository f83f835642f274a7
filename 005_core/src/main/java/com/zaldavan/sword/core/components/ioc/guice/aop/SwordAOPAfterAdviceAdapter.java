/*
 * Adapts an after advice to an AOP Alliance interceptor. The target runs first, then doAfter gets
 * either its result or the Throwable it threw, and whatever doAfter returns becomes the result of
 * the call.
 */
package com.zaldavan.sword.core.components.ioc.guice.aop;

import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPAfterAdvice;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * 
 * 类说明 目标方法后(无论是否异常)拦截器适配器
 * 
 */
final class SwordAOPAfterAdviceAdapter extends BaseAOPAdviceAdapter implements MethodInterceptor {
	private final ISwordAOPAfterAdvice advice;
	private final boolean single;

	public SwordAOPAfterAdviceAdapter(ISwordAOPAfterAdvice advice, boolean single) {
		this.advice = advice;
		this.single = single;
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if (skip(invocation)) {
			return invocation.proceed();
		}

		ISwordAOPAfterAdvice advice = this.advice;
		if (!single) {
			// When single is false, each call uses the advice's copy() instead of the shared
			// instance.
			advice = advice.copy();
		}
		Object value = null;

		try {
			value = invocation.proceed();
			value = advice.doAfter(invocation.getThis(), invocation.getMethod(), invocation.getArguments(), value, null);
		} catch (Throwable ex) {
			// The target's exception is not rethrown, and doAfter decides the outcome. If the
			// first doAfter call throws, this catch calls doAfter a second time with that
			// exception.
			value = advice.doAfter(invocation.getThis(), invocation.getMethod(), invocation.getArguments(), null, ex);
		}

		return value;
	}
}

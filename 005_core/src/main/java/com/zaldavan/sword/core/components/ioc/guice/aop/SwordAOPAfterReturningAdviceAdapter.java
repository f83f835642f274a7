/*
 * Adapts an after-returning advice. The target runs first, and doAfterReturning receives its
 * result and returns the value the caller finally sees.
 */
package com.zaldavan.sword.core.components.ioc.guice.aop;

import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPAfterReturningAdvice;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * 
 * 类说明 目标方法返回后拦截器适配器
 * 
 */
final class SwordAOPAfterReturningAdviceAdapter extends BaseAOPAdviceAdapter implements MethodInterceptor {
	private final ISwordAOPAfterReturningAdvice advice;
	private final boolean single;

	public SwordAOPAfterReturningAdviceAdapter(ISwordAOPAfterReturningAdvice advice, boolean single) {
		this.advice = advice;
		this.single = single;
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if (skip(invocation)) {
			return invocation.proceed();
		}

		ISwordAOPAfterReturningAdvice advice = this.advice;
		if (!single) {
			advice = advice.copy();
		}

		// An exception from the target propagates from here before the advice runs, so
		// doAfterReturning sees only normal returns.
		Object value = invocation.proceed();

		return advice.doAfterReturning(invocation.getThis(), invocation.getMethod(), invocation.getArguments(), value);
	}
	
}

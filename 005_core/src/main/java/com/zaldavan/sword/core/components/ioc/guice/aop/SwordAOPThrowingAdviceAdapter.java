/*
 * Adapts a throwing advice. A normal return passes through unchanged, and any Throwable from the
 * target goes to doThrowing, whose return value replaces the result of the failed call.
 */
package com.zaldavan.sword.core.components.ioc.guice.aop;

import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPThrowingAdvice;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * 
 * 类说明 抛异常后执行拦截器适配器
 * 
 */
final class SwordAOPThrowingAdviceAdapter extends BaseAOPAdviceAdapter implements MethodInterceptor {
	private final ISwordAOPThrowingAdvice advice;
	private final boolean single;

	public SwordAOPThrowingAdviceAdapter(ISwordAOPThrowingAdvice advice, boolean single) {
		this.advice = advice;
		this.single = single;
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if (skip(invocation)) {
			return invocation.proceed();
		}

		ISwordAOPThrowingAdvice advice = this.advice;
		if (!single) {
			advice = advice.copy();
		}

		try {
			return invocation.proceed();
		} catch (Throwable ex) {
			// The exception is consumed here, so the caller sees a failure only if doThrowing
			// throws one itself.
			return advice.doThrowing(invocation.getThis(), invocation.getMethod(), invocation.getArguments(), ex);
		}
	}
}

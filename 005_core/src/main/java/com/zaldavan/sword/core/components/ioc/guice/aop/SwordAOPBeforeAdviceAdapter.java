/*
 * Adapts a before advice. doBefore runs with the target, the method and the arguments, then the
 * target method runs and its result is returned unchanged.
 */
package com.zaldavan.sword.core.components.ioc.guice.aop;

import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPBeforeAdvice;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * 
 * 类说明 目标方法前拦截器执行拦截器适配器
 * 
 */
final class SwordAOPBeforeAdviceAdapter extends BaseAOPAdviceAdapter implements MethodInterceptor {
	private final ISwordAOPBeforeAdvice advice;
	private final boolean single;

	public SwordAOPBeforeAdviceAdapter(ISwordAOPBeforeAdvice advice, boolean single) {
		this.advice = advice;
		this.single = single;
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if (skip(invocation)) {
			return invocation.proceed();
		}

		ISwordAOPBeforeAdvice advice = this.advice;
		if (!single) {
			advice = advice.copy();
		}

		// If doBefore throws, the exception propagates and the target method is never invoked.
		advice.doBefore(invocation.getThis(), invocation.getMethod(), invocation.getArguments());

		return invocation.proceed();
	}
}

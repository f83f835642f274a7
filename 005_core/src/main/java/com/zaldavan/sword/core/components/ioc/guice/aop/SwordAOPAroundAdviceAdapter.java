/*
 * Adapts an around advice. doAround receives the target, the method, the arguments and an
 * IMethodProxy, and its return value becomes the result of the call.
 */
package com.zaldavan.sword.core.components.ioc.guice.aop;

import com.zaldavan.sword.core.kernel.base.ioc.IMethodProxy;
import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPAroundAdvice;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * 
 * 类说明 环绕拦截器执行拦截器适配器
 * 
 */
final class SwordAOPAroundAdviceAdapter extends BaseAOPAdviceAdapter implements MethodInterceptor {
	private final ISwordAOPAroundAdvice advice;
	private final boolean single;
	
	public SwordAOPAroundAdviceAdapter(ISwordAOPAroundAdvice advice, boolean single) {
		this.advice = advice;
		this.single = single;
	}

	@Override
	public Object invoke(final MethodInvocation invocation) throws Throwable {
		if (skip(invocation)) {
			return invocation.proceed();
		}
		
		ISwordAOPAroundAdvice advice = this.advice;
		if (!single) {
			advice = advice.copy();
		}
		
		// The target runs only if doAround calls proceed on the proxy, possibly several times or
		// not at all. The anonymous proxy forwards to the captured invocation, which is why that
		// parameter is final.
		return advice.doAround(invocation.getThis(), invocation.getMethod(), invocation.getArguments(),
			new IMethodProxy() {
				@Override
				public Object proceed() throws Throwable {
					return invocation.proceed();
				}
			});
	}
	
}

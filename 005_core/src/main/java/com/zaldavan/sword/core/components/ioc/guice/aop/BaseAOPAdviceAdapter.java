/*
 * Gives every advice adapter a shared check that passes calls to the common Object method names
 * straight to the target without running any advice.
 */
package com.zaldavan.sword.core.components.ioc.guice.aop;

import java.util.HashSet;
import java.util.Set;

import org.aopalliance.intercept.MethodInvocation;

/**
 * 
 * 类说明 AOP拦截器适配器基类
 * 
 */
abstract class BaseAOPAdviceAdapter {
	/**
	 * 需要过滤的方法名
	 */
	private static final Set<String> skipMethodName = new HashSet<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("equals");
			add("clone");
			add("getClass");
			add("finalize");
			add("hashCode");
			add("notify");
			add("notifyAll");
			add("toString");
			add("wait");
		}
	};

	/**
	 * The check uses the method name alone, so any overload with one of these names, such as
	 * toString(int), is also skipped.
	 */
	protected final boolean skip(MethodInvocation invocation) {
		return skipMethodName.contains(invocation.getMethod().getName());
	}
}

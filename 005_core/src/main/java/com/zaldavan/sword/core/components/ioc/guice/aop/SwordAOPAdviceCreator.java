package com.zaldavan.sword.core.components.ioc.guice.aop;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPAfterAdvice;
import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPAfterReturningAdvice;
import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPAroundAdvice;
import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPBeforeAdvice;
import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPThrowingAdvice;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * 
 * 类说明 根据ISwordAOP生成GUICEMethodInterceptor
 * 
 */
public final class SwordAOPAdviceCreator {
	/**
	 * The order of the checks decides which adapter wins when an advice implements several
	 * interfaces: before, then after, then throwing, then around, then after-returning. Any other
	 * object, null included, yields null.
	 */
	public static MethodInterceptor createAdvice(Object advice, boolean single) throws SwordBaseCheckedException {
		if (advice instanceof ISwordAOPBeforeAdvice) {
			return new SwordAOPBeforeAdviceAdapter((ISwordAOPBeforeAdvice) advice, single);
		} else if (advice instanceof ISwordAOPAfterAdvice) {
			return new SwordAOPAfterAdviceAdapter((ISwordAOPAfterAdvice) advice, single);
		} else if (advice instanceof ISwordAOPThrowingAdvice) {
			return new SwordAOPThrowingAdviceAdapter((ISwordAOPThrowingAdvice) advice, single);
		} else if (advice instanceof ISwordAOPAroundAdvice) {
			return new SwordAOPAroundAdviceAdapter((ISwordAOPAroundAdvice) advice, single);
		} else if (advice instanceof ISwordAOPAfterReturningAdvice) {
			return new SwordAOPAfterReturningAdviceAdapter((ISwordAOPAfterReturningAdvice) advice, single);
		} else {
			return null;
		}
	}
}

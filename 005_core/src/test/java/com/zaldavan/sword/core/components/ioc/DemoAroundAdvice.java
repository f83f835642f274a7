/*
 * Around advice that logs a start entry, runs the advised call through methodProxy, logs an end
 * entry and returns the result inside brackets.
 */
package com.zaldavan.sword.core.components.ioc;

import com.zaldavan.sword.core.kernel.base.ioc.IMethodProxy;
import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPAroundAdvice;

import java.lang.reflect.Method;

/** Wraps the result in brackets. */
public class DemoAroundAdvice implements ISwordAOPAroundAdvice {

    @Override
    public Object doAround(Object target, Method method, Object[] args, IMethodProxy methodProxy) throws Throwable {
        AdviceLog.CALLS.add("around " + method.getName() + " start");
        // An exception from proceed skips the end entry and the brackets and reaches the caller as
        // it is.
        Object value = methodProxy.proceed();
        AdviceLog.CALLS.add("around " + method.getName() + " end");
        return "[" + value + "]";
    }

    @Override
    public ISwordAOPAroundAdvice copy() {
        return new DemoAroundAdvice();
    }
}

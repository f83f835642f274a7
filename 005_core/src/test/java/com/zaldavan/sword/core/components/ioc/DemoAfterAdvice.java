/*
 * After advice that records the method name and return value in AdviceLog, then either rethrows
 * the throwable the call raised or hands the return value back unchanged.
 */
package com.zaldavan.sword.core.components.ioc;

import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPAfterAdvice;

import java.lang.reflect.Method;

public class DemoAfterAdvice implements ISwordAOPAfterAdvice {

    @Override
    public Object doAfter(Object target, Method method, Object[] args, Object returnValue, Throwable t) throws Throwable {
        AdviceLog.CALLS.add("after " + method.getName() + " -> " + returnValue);
        // Rethrowing keeps a failed call failing; only a normal return is passed on.
        if (t != null)
            throw t;
        return returnValue;
    }

    @Override
    public ISwordAOPAfterAdvice copy() {
        return new DemoAfterAdvice();
    }
}

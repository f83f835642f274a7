package com.zaldavan.sword.core.components.ioc;

import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPAfterReturningAdvice;

import java.lang.reflect.Method;

/** Appends "!" to the result; aop.xml declares it not singleton, so each call gets a copy. */
public class DemoAfterReturningAdvice implements ISwordAOPAfterReturningAdvice {

    @Override
    public Object doAfterReturning(Object target, Method method, Object[] args, Object returnValue) {
        AdviceLog.CALLS.add("afterReturning " + method.getName() + " -> " + returnValue);
        // A returned "Hello, Ann" becomes "Hello, Ann!". A null result becomes "null!".
        return returnValue + "!";
    }

    @Override
    public ISwordAOPAfterReturningAdvice copy() {
        // Logged so a test can see that a copy was made for each call of a non-singleton advice.
        AdviceLog.CALLS.add("copy afterReturning");
        return new DemoAfterReturningAdvice();
    }
}

/*
 * Throwing advice that logs the exception's message to AdviceLog and returns a recovery string
 * built from that message as the call's result.
 */
package com.zaldavan.sword.core.components.ioc;

import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPThrowingAdvice;

import java.lang.reflect.Method;

/** Turns the exception into a result. */
public class DemoThrowingAdvice implements ISwordAOPThrowingAdvice {

    @Override
    public Object doThrowing(Object target, Method method, Object[] args, Throwable t) {
        // t is read with no null check, so this advice expects to run only when an exception was
        // thrown.
        AdviceLog.CALLS.add("throwing " + method.getName() + ": " + t.getMessage());
        return "recovered from " + t.getMessage();
    }

    @Override
    public ISwordAOPThrowingAdvice copy() {
        return new DemoThrowingAdvice();
    }
}

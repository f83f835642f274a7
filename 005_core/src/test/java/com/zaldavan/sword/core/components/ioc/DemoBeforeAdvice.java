/*
 * Before advice that logs the method name and its first argument to AdviceLog; the call then goes
 * ahead unchanged.
 */
package com.zaldavan.sword.core.components.ioc;

import com.zaldavan.sword.core.kernel.base.ioc.ISwordAOPBeforeAdvice;

import java.lang.reflect.Method;

public class DemoBeforeAdvice implements ISwordAOPBeforeAdvice {

    @Override
    public void doBefore(Object target, Method method, Object[] args) {
        // Assumes the advised method takes at least one argument.
        AdviceLog.CALLS.add("before " + method.getName() + "(" + args[0] + ")");
    }

    @Override
    public ISwordAOPBeforeAdvice copy() {
        return new DemoBeforeAdvice();
    }
}

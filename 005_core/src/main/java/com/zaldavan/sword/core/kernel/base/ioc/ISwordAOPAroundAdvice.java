package com.zaldavan.sword.core.kernel.base.ioc;

import com.zaldavan.sword.core.kernel.base.interfc.ISwordCloneable;

import java.lang.reflect.Method;

/**
 * 环绕通知，环绕通知可以组合已定义的其他通知。
 *
 * @see ISwordCloneable : sword中的复制接口。
 */
public interface ISwordAOPAroundAdvice extends ISwordCloneable<ISwordAOPAroundAdvice> {

    /**
     * 环绕连接点方法执行的方法
     *
     * @param target      目标对象。
     * @param method      目标对象中执行的方法。
     * @param args        执行方法所传递的参数options。
     * @param imethodProxy 代理对象，提供代理类通过反射来调用原始对象方法的能力。
     * @throws Throwable 该层抛出的异常。
     */
    public Object doAround(Object target, Method method, Object[] args,
                           IMethodProxy imethodProxy) throws Throwable;
}

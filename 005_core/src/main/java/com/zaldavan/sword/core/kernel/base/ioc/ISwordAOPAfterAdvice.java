package com.zaldavan.sword.core.kernel.base.ioc;

import com.zaldavan.sword.core.kernel.base.interfc.ISwordCloneable;

import java.lang.reflect.Method;

/**
 * 后置通知，在连接点正常方法调用执行完之后或者抛出异常后执行。
 *
 * @see ISwordCloneable : sword中的复制接口。
 */
public interface ISwordAOPAfterAdvice extends
        ISwordCloneable<ISwordAOPAfterAdvice> {

    /**
     * 在连接点方法执行结束后执行的方法
     *
     * @param target      目标对象。
     * @param method      目标对象中执行的方法。
     * @param args        执行方法所传递的参数options。
     * @param returnValue 执行方法的返回值。
     * @param t           执行过程中抛出的异常。
     * @throws Throwable 该层抛出的异常。
     */
    public Object doAfter(Object target, Method method, Object[] args,
                          Object returnValue, Throwable t) throws Throwable;
}

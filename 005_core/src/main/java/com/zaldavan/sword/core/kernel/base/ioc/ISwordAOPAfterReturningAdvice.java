package com.zaldavan.sword.core.kernel.base.ioc;

import com.zaldavan.sword.core.kernel.base.interfc.ISwordCloneable;

import java.lang.reflect.Method;

/**
 * 返回后通知，在连接点正常方法调用执行完之后执行，当抛出异常时不执行。
 *
 * @see ISwordCloneable : sword中的复制接口。
 */
public interface ISwordAOPAfterReturningAdvice extends
        ISwordCloneable<ISwordAOPAfterReturningAdvice> {

    /**
     * 在连接点方法执行正常结束之后执行的方法
     *
     * @param target      目标对象。
     * @param method      目标对象中执行的方法。
     * @param args        执行方法所传递的参数options。
     * @param returnValue 执行方法的返回值。
     * @throws Throwable 该层抛出的异常。
     */
    public Object doAfterReturning(Object target, Method method, Object[] args,
                                   Object returnValue) throws Throwable;
}

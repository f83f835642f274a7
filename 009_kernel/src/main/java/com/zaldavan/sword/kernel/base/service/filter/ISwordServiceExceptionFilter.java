package com.zaldavan.sword.kernel.base.service.filter;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 异常处理器，继承此接口可在service调用异常时进行异常处理
 *
 */
public interface ISwordServiceExceptionFilter {
    
    /**
     * @param serviceName 调用的serviceName
     * @param methodName 调用的方法名
     * @param args 调用入参
     * @param ex 调用抛出的异常
     * @throws SwordBaseCheckedException
     */
    public void exception(Class<?> serviceName, String methodName, Object[] args, SwordBaseCheckedException ex) throws SwordBaseCheckedException;

}

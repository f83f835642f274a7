package com.zaldavan.sword.kernel.base.service.filter;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 前置处理器，继承此接口可在service调用前进行前置处理
 * 
 *
 */
public interface ISwordServiceBeforeFilter {

    /**
     * @param serviceName 调用的serviceName
     * @param methodName 调用的方法名
     * @param args 调用入参
     * @throws SwordBaseCheckedException
     */
    public void before(Class<?> serviceName, String methodName, Object[] args) throws SwordBaseCheckedException;

}

package com.zaldavan.sword.kernel.base.service.filter;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 后置处理器。继承此接口可在service调用完毕后，返回之前进行后置处理
 *
 */
public interface ISwordServiceAfterFilter {
    
    /**
     * @param serviceName 调用的serviceName
     * @param methodName 调用的方法名
     * @param args 调用入参
     * @param result 调用结果
     * @throws SwordBaseCheckedException
     */
    public void after(Class<?> serviceName, String methodName, Object[] args, Object result) throws SwordBaseCheckedException;

}

package com.zaldavan.sword.kernel.base.mediation.message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 应答对象
 * 
 */
public interface IMediationResponse extends IMediationMessage {

    /**
     * 服务应答值,对远程调用而言,Response的值可能是空，可能是抛出异常
     * @return 服务应答值
     */
    public Object getResponseValue();

    /**
     * 系统内部上下文
     */
    public ConcurrentHashMap<Object, Object> getSystemContext();

    /**
     * 客户端用户共享数据
     */
    public ConcurrentHashMap<Object, Object> getTmpData();

    /**
     * 返回应用服务器上下文
     */
    public ConcurrentHashMap<Object, Object> getApplicationContext();
    
}

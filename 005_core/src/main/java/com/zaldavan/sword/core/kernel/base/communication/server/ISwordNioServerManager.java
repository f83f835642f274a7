/*
 * Starts and stops a Netty server-side component of the kind returned by
 * ISwordNioComponentManager. Both calls may throw a checked exception.
 */
package com.zaldavan.sword.core.kernel.base.communication.server;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 
 *    * 【描述】 Netty服务端管理接口
 *  
 */
public interface ISwordNioServerManager
{
    public static final String NAME = "SwordNioServerManager";
    
    public void start() throws SwordBaseCheckedException;
    
    public void stop() throws SwordBaseCheckedException;
    
}

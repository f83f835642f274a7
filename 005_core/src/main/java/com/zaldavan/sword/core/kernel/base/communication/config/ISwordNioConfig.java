/*
 * Supplies the settings used to build Netty server and client components. For each side it gives
 * separate boss, worker and execution pool sizes and a maximum object size, plus the server port.
 * It also holds free-form string parameters, read one key at a time or as a whole map, and the
 * message protocol and creator used to build requests and responses.
 */
package com.zaldavan.sword.core.kernel.base.communication.config;

import com.zaldavan.sword.core.kernel.base.communication.message.ISwordSocketMessageCreator;
import com.zaldavan.sword.core.kernel.base.communication.message.MessageProtocolType;

import java.util.Map;

/**
 * 
 *    * 【描述】 节点间通信配置信息
 *  
 */
public interface ISwordNioConfig
{
    /**
     * 
     *@功能 getServerPort
     */
    public int getServerPort();
    
    /**
     * 
     *@功能 getServerBossPoolSize
     */
    public int getServerBossPoolSize();
    
    /**
     * 
     *@功能 getServerExecutionPoolSize
     */
    public int getServerExecutionPoolSize();
    
    /**
     * 
     *@功能 getServerWorkerPoolSize
     */
    public int getServerWorkerPoolSize();
    
    /**
     * 
     *@功能 getServerMaxObjectSize
     */
    public int getServerMaxObjectSize();
    
    /**
     * 
     *@功能 getClientBossPoolSize
     */
    public int getClientBossPoolSize();
    
    /**
     * 
     *@功能 getClientExecutionPoolSize
     */
    public int getClientExecutionPoolSize();
    
    /**
     * 
     *@功能 getClientWorkerPoolSize
     */
    public int getClientWorkerPoolSize();
    
    /**
     * 
     *@功能 getClientMaxObjectSize
     */
    public int getClientMaxObjectSize();
    
    /**
     * 
     *@功能 getParameter
     *@param key
     */
    public String getParameter(String key);
    
    /**
     * 
     *@功能 getParameters
     */
    public Map<String, String> getParameters();
    
    /**
     * OBJECT passes messages as serialized Java objects, and PROTOBUF passes them in ProtoBuf
     * form.
     */
    public MessageProtocolType getMessageProtocolType();
    
    /**
     * Factory for the request and response objects that are exchanged, which also reports its own
     * protocol type.
     */
    public ISwordSocketMessageCreator getMessageCreator();
    
}

package com.zaldavan.sword.core.kernel.base.communication.client;

import com.zaldavan.sword.core.kernel.base.communication.config.ISwordNioConfig;
import com.zaldavan.sword.core.kernel.base.communication.message.ISwordSocketRequest;
import com.zaldavan.sword.core.kernel.base.communication.message.ISwordSocketResponse;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;
import java.util.Map;

/**
 * 
 *    * 【描述】 Netty客户端管理接口
 *  
 */
public interface ISwordNioClientManager
{
    
    /**
     * 
     *@功能 registerListener
     *@param listener 监听器
     *@throws SwordBaseCheckedException
     */
    public void registerListener(ISwordNioServerStateListener listener)
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 unregisterListener
     *@param listener 监听器
     *@throws SwordBaseCheckedException
     */
    public void unregisterListener(ISwordNioServerStateListener listener)
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 start
     *@throws SwordBaseCheckedException
     */
    public void start()
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 stop
     *@throws SwordBaseCheckedException
     */
    public void stop()
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 addServer
     *@param address 服务器地址
     *@throws SwordBaseCheckedException
     */
    public void addServer(ServerInfo address)
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 removeServer
     *@param address 服务器地址
     *@throws SwordBaseCheckedException
     */
    public void removeServer(ServerInfo address)
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 sendRequest
     *@param address 服务器地址
     *@param serviceName 被调用者服务名
     *@param parameters 参数信息
     *@throws SwordBaseCheckedException
     */
    public ISwordSocketResponse sendRequest(ServerInfo address, String serviceName, Object ... parameters)
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 sendRequest
     *@param address 服务器地址
     *@param sync 同步调用
     *@param serviceName 被调用者服务名
     *@param parameters 参数信息
     *@throws SwordBaseCheckedException
     */
    public ISwordSocketResponse sendRequest(ServerInfo address, boolean sync, String serviceName, Object ... parameters)
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 sendRequest
     *@param address 服务器地址
     *@param request 通信请求消息
     *@throws SwordBaseCheckedException
     */
    public ISwordSocketResponse sendRequest(ServerInfo address, ISwordSocketRequest request)
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 sendRequestToAll
     *@param addressList 服务器地址列表
     *@param request 通信请求消息
     *@throws SwordBaseCheckedException
     */
    public Map<ServerInfo, ISwordSocketResponse> sendRequestToAll(List<ServerInfo> addressList, ISwordSocketRequest request)
        throws SwordBaseCheckedException;
    
    /**
     * 
     *@功能 getAvailableServer
     *@param serviceName 服务名称
     *@throws SwordBaseCheckedException
     */
    public ServerInfo getAvailableServer(String serviceName)
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 getAvailableServerList
     *@throws SwordBaseCheckedException
     */
    public List<ServerInfo> getAvailableServerList()
        throws SwordBaseCheckedException;
    
    /**
     * Configuration this client manager was created with.
     */
    public ISwordNioConfig getNioConfig();
    
    /**
     * Callback notified when a server becomes available or unavailable.
     */
    public static interface ISwordNioServerStateListener
    {
        /**
         * Called when the given server becomes available.
         */
        public void serverAvailabled(ServerInfo address);
        
        /**
         * Called when the given server becomes unavailable.
         */
        public void serverInAvailabled(ServerInfo address);
    }
}

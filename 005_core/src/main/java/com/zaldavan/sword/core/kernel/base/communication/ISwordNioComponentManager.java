package com.zaldavan.sword.core.kernel.base.communication;

import com.zaldavan.sword.core.kernel.base.communication.client.ISwordNioClientManager;
import com.zaldavan.sword.core.kernel.base.communication.config.ISwordNioConfig;
import com.zaldavan.sword.core.kernel.base.communication.server.IRequestHandler;
import com.zaldavan.sword.core.kernel.base.communication.server.ISwordNioServerManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 
 *    * 【描述】 Sword的Netty通信框架的组件接口
 *  
 */
public interface ISwordNioComponentManager
{
    /**
     * Registry key for this component.
     */
    public static final String NAME = "SwordNioComponentManager";
    
    /**
     * 
     *@功能 createNioServerManager
     *@param config netty配置
     *@param requestHandler 请求处理器
     *@return ISwordNioServerManager 服务器端netty组件
     *@throws SwordBaseCheckedException
     */
    public ISwordNioServerManager createNioServerManager(ISwordNioConfig config, IRequestHandler requestHandler)
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 createNioClientManager
     *@param config netty配置
     *@return ISwordNioClientManager 客户端netty组件
     *@throws SwordBaseCheckedException
     */
    public ISwordNioClientManager createNioClientManager(ISwordNioConfig config)
        throws SwordBaseCheckedException;
    
}

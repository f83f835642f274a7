package com.zaldavan.sword.core.kernel.base.communication.server;

import com.zaldavan.sword.core.kernel.base.communication.message.ISwordSocketRequest;
import com.zaldavan.sword.core.kernel.base.communication.message.ISwordSocketResponse;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 
 *    * 【描述】 节点间通信服务请求处理器
 *  
 */
public interface IRequestHandler
{
    /**
     * 
     *@功能 processRequest
     *@param request 消息请求
     *@throws SwordBaseCheckedException
     */
    public ISwordSocketResponse processRequest(ISwordSocketRequest request) throws SwordBaseCheckedException;
}

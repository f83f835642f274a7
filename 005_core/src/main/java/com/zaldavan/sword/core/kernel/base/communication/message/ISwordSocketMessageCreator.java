package com.zaldavan.sword.core.kernel.base.communication.message;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 
 *    * 【描述】 消息创建者
 *  
 */
public interface ISwordSocketMessageCreator
{
    /**
     * 
     *@功能 getMessageProtocolType
     */
    public MessageProtocolType getMessageProtocolType();
    
    /**
     * 
     *@功能 createRequest
     *@throws SwordBaseCheckedException
     */
    public ISwordSocketRequest createRequest()
        throws SwordBaseCheckedException;
        
    /**
     * 
     *@功能 createResponse
     *@throws SwordBaseCheckedException
     */
    public ISwordSocketResponse createResponse()
        throws SwordBaseCheckedException;
        
}

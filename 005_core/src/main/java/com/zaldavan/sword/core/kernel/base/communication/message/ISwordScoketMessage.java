package com.zaldavan.sword.core.kernel.base.communication.message;

import java.io.Serializable;

/**
 * 
 *    * 【描述】 Netty信息
 *  
 */
public interface ISwordScoketMessage extends Serializable
{
    
    /**
     * 
     *@功能 getMessageId
     */
    public String getMessageId();
    
    /**
     * 
     *@功能 getSessionId
     */
    public String getSessionId();
    
    /**
     * 
     *@功能 setMessageId
     *@param messageId
     */
    public void setMessageId(String messageId);
    
    /**
     * 
     *@功能 setSessionId
     *@param sessionId
     */
    public void setSessionId(String sessionId);
    
}

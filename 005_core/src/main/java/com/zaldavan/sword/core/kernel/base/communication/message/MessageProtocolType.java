package com.zaldavan.sword.core.kernel.base.communication.message;

/**
 * 
 *    * 【描述】 消息协议类型
 *   
 * 
 */
public enum MessageProtocolType
{
    /**
     * 
     * 【描述】 java对象以及序列化方式传递消息
     */
    OBJECT, 
    
    /**
     * 
     * 【描述】 基于ProtoBuf的方式传递消息
     */
    PROTOBUF;
}

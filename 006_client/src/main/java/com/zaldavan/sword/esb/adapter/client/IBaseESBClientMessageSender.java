package com.zaldavan.sword.esb.adapter.client;

import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;

/**
 * 
 * 客户端基础消息发送器
 * 
 */
public interface IBaseESBClientMessageSender {

	/**
	 * 发送Bean消息
	 * 
	 * @param request 请求事件
	 * @return 返回事件
	 * @throws Exception
	 */
	public IESBReturnMessage send(IESBAccessMessage request) throws Exception;

	/**
	 * 发送XML消息
	 * 
	 * @param xml XML字符串
	 * @return 返回XML字符串
	 * @throws Exception
	 */
	public String sendXML(String xml) throws Exception;
	
	
	/**
	 * Returns the receiver for incoming XML; an implementation may return null when it has no
	 * receiver.
	 */
	public IXmlMessageReceiver getReceiver() throws Exception;
}

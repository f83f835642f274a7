package com.zaldavan.sword.esb.adapter.client.jms.base.queue;

import com.zaldavan.sword.esb.comm.jms.JmsMessageVO;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.CommonResponseBean;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;

import java.io.Serializable;

import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

/**
 * JMS消息队列客户端生产者
 */
public abstract class AbstractJmsQueueProducer {
	/**
	 * Shared by the send methods of a subclass; a subclass may replace it on reconnect, so callers
	 * should not keep their own reference.
	 */
	protected QueueConnection queueConn;
	/**
	 * Set per send and closed after it, so it stays valid only during one send call.
	 */
	protected QueueSession queueSenderSession;
	protected QueueSender queueSender;
	/**
	 * Carries the endpoint settings every send reads; it must be set before any send, or the first
	 * getter call fails with a null pointer.
	 */
	protected JmsMessageVO jmsMesVo;
	
	public JmsMessageVO getJmsMesVo() {
		return jmsMesVo;
	}
	public void setJmsMesVo(JmsMessageVO jmsMesVo) {
		this.jmsMesVo = jmsMesVo;
	}
	
	/**
	 * 基于JMS的报文发送服务(Object消息)
	 * @param req
	 * @param correlationId
	 * @return
	 * @throws Exception
	 */
	public abstract ESBAipReturnMessageRes sendJMSObjQueue(IESBAccessMessage req, String correlationId) throws Exception;
	
	/**
	 * 基于JMS的报文发送服务(Object消息)
	 * @param commonResponseBean
	 * @param correlationId
	 * @throws Exception
	 */
	public abstract void sendJMSObjQueue(CommonResponseBean commonResponseBean, String correlationId) throws Exception;
	
	/**
	 * 基于JMS的报文发送服务(Object消息)
	 * @param req
	 * @return
	 * @throws Exception
	 */
	public abstract ESBAipReturnMessageRes sendJMSObjQueue(IESBAccessMessage req) throws Exception;
	
	/**
	 * 基于JMS的报文发送服务(XML消息)
	 * @param jmsReq
	 * @param correlationId
	 * @param isUnreload
	 * @return
	 * @throws Exception
	 */
	public abstract String sendJMSXmlQueue(String jmsReq, String correlationId, boolean isUnreload) throws Exception; 
	
	/**
	 * 基于JMS的报文发送服务(XML消息)
	 * @param xmlReq
	 * @param isUnReload
	 * @return
	 * @throws Exception
	 */
	public abstract String sendJMSXmlQueue(String xmlReq, boolean isUnReload) throws Exception;
	
	/**
	 * 发送消息(Object消息)
	 * @param jmsObject
	 * @return
	 * @throws Exception
	 */
	public abstract Serializable sendObject(Serializable jmsObject) throws Exception;
	
	/**
	 * 发送消息(Object消息)
	 * @param jmsObject
	 * @param correlationId
	 * @return
	 * @throws Exception
	 */
	public abstract Serializable sendObject(Serializable jmsObject, String correlationId) throws Exception;
}

/*
 * Sends ESB requests over JMS through a producer that is rebuilt on every call. getInstance reads
 * the sync and queue flags from jmsMesVo and creates one of four producers (sync or async, queue
 * or topic), and each send method calls it before sending. Object requests, correlation-id sends
 * and raw XML sends all take the same route. When an asynchronous queue send gives back nothing, a
 * success reply is built locally from the request. A timeout found as the direct cause of a
 * failure is rethrown as ESBTimeoutException carrying the broker URL.
 */
package com.zaldavan.sword.esb.adapter.client.jms.base;

import com.zaldavan.sword.esb.adapter.client.IBaseESBClientMessageSenderJms;
import com.zaldavan.sword.esb.adapter.client.IBaseESBMessageReceiver;
import com.zaldavan.sword.esb.adapter.client.exception.ESBTimeoutException;
import com.zaldavan.sword.esb.adapter.client.jms.base.queue.AbstractJmsQueueProducer;
import com.zaldavan.sword.esb.adapter.client.jms.base.queue.JmsAsynQueueProducer;
import com.zaldavan.sword.esb.adapter.client.jms.base.queue.JmsSynQueueProducer;
import com.zaldavan.sword.esb.adapter.client.jms.base.topic.AbstractJmsTopicProducer;
import com.zaldavan.sword.esb.adapter.client.jms.base.topic.JmsAsynTopicProducer;
import com.zaldavan.sword.esb.adapter.client.jms.base.topic.JmsSynTopicProducer;
import com.zaldavan.sword.esb.comm.apimessage.Expand;
import com.zaldavan.sword.esb.comm.apimessage.HeadType;
import com.zaldavan.sword.esb.comm.apimessage.RtnMeg;
import com.zaldavan.sword.esb.comm.apimessage.Service;
import com.zaldavan.sword.esb.comm.jms.JmsMessageVO;
import com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.CommonResponseBean;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;
import com.zaldavan.sword.esb.comm.xml.packagetransformer.TransformByMatchcharacters;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础的JMS客户端
 */
public class JMSClient implements IBaseESBClientMessageSenderJms {

	/**
	 * JMS通讯参数
	 */
	protected JmsMessageVO jmsMesVo;

	/**
	 * JMS 队列通讯对象
	 */
	protected AbstractJmsQueueProducer jmsQueue = null;

	/**
	 * JMS 发布订阅通讯对象
	 */
	protected AbstractJmsTopicProducer jmsTopic = null;

	/**
	 * 同步\异步调用 true：同步，false：异步
	 */
	protected boolean isSyn = false;

	/**
	 * 通信方式true：队列 false:订阅发布
	 */
	protected boolean isQueue = true;

	/**
	 * Leaves jmsMesVo null, so getInstance falls back to the field defaults (isSyn false, isQueue
	 * true) and builds an asynchronous queue producer.
	 */
	public JMSClient() {
	};

	public JMSClient(JmsMessageVO jmsMesVo) {
		this.jmsMesVo = jmsMesVo;
	}

	/**
	 * Returns nothing and only assigns the field matching isQueue, so the other producer field
	 * keeps whatever an earlier call put there; e.g. isSyn true and isQueue false puts a new
	 * JmsSynTopicProducer in jmsTopic.
	 */
	public void getInstance() {
		if (jmsMesVo != null) {
			this.isSyn = jmsMesVo.isSyn();
			this.isQueue = jmsMesVo.isQueue();
		}
		if (isSyn) {
			if (isQueue) {
				this.jmsQueue = new JmsSynQueueProducer();
				this.jmsQueue.setJmsMesVo(jmsMesVo);
			} else {
				this.jmsTopic = new JmsSynTopicProducer();
				this.jmsTopic.setJmsMesVo(jmsMesVo);
			}
		} else {
			if (isQueue) {
				this.jmsQueue = new JmsAsynQueueProducer();
				this.jmsQueue.setJmsMesVo(jmsMesVo);
			} else {
				this.jmsTopic = new JmsAsynTopicProducer();
				this.jmsTopic.setJmsMesVo(jmsMesVo);
			}
		}
	}

	/**
	 * 发送同步或异步消息，队列异步调用无返回时构造一个成功的应答
	 */
	public ESBAipReturnMessageRes send(IESBAccessMessage request)
			throws Exception {

		ESBAipReturnMessageRes respEvent = null;
		// Re-reads the flags and creates a fresh producer, so changes to jmsMesVo take effect on
		// the next send.
		getInstance();

		if (isQueue) {

			respEvent = jmsQueue.sendJMSObjQueue(request);
			// Only an asynchronous send that returns null gets a built reply; a synchronous null
			// is passed back unchanged.
			if (!jmsMesVo.isSyn() && respEvent == null) {
				respEvent = new ESBAipReturnMessageRes();
				Service service = new Service();
				HeadType head = new HeadType();
				head.setChannelId(request.getSystemID());
				head.setTranId(request.getTranID());
				head.setTranSeq(request.getTranSeq());
				// Marks the built head as successful ("0") and gives it a completion message, as
				// the method comment describes.
				head.setRtnCode("0");
				RtnMeg rm = new RtnMeg();
				rm.setMessage("执行异步调用完毕！");
				List<Expand> list = new ArrayList<Expand>();
				head.setRtnMeg(rm);
				// With no destinationID the head gets no expand list at all, rather than an empty
				// one.
				if (request.getDestinationID() != null) {
					Expand ex = new Expand();
					ex.setName("destinationID");
					ex.setValue(request.getDestinationID());
					list.add(ex);
					head.setExpand(list);
				}
				service.setHead(head);
				respEvent.setService(service);
				// Copies the request's routing fields so the caller can match this reply to its
				// request.
				respEvent.setYwsjbs(request.getYwsjbs());
				respEvent.setNodeCode(request.getNodeCode());
				respEvent.setIP(request.getIP());
				respEvent.setTransferMode(request.getTransferMode());
			}
		} else {
			// The topic path casts, so an IESBAccessMessage that is not an ESBAipAccessMessageReq
			// fails with ClassCastException.
			respEvent = jmsTopic.sendJMSObjTopic((ESBAipAccessMessageReq) request);
		}
		return respEvent;
	}

	public ESBAipReturnMessageRes send(IESBAccessMessage message,
			String correlationId) throws Exception {

		ESBAipReturnMessageRes respEvent = null;
		getInstance();

		// In topic mode nothing is sent and null is returned.
		if (isQueue) {
			respEvent = jmsQueue.sendJMSObjQueue(message, correlationId);
		}
		return respEvent;
	}

	public void send(CommonResponseBean jmsCommonResponseBean,
			String correlationId) throws Exception {

		getInstance();

		// In topic mode this does nothing.
		if (isQueue) {
			jmsQueue.sendJMSObjQueue(jmsCommonResponseBean, correlationId);
		}
	}

	/**
	 * XML消息
	 */
	public String sendXML(String xml) throws Exception {

		// Defaults isUnReload to true.
		return this.sendXML(xml, true);
	}

	public String sendXML(String xml, boolean isUnReload) throws Exception {

		String responseStr = "";
		try {
			getInstance();
			// Topic sends ignore isUnReload and return the producer's string directly.
			if (!isQueue) {
				responseStr = jmsTopic.sendJMSXmlTopic(xml);
				return responseStr;
			}

			responseStr = jmsQueue.sendJMSXmlQueue(xml, isUnReload);
			// Returns the producer's answer when synchronous or non-blank; e.g. an asynchronous
			// send returning "  " trims to empty and falls through to the built reply.
			if (jmsMesVo.isSyn() || (responseStr != null && !"".equals(responseStr.trim())))
				return responseStr;

			// The reply is the request XML itself, parsed into a Service, given return code "0"
			// and a message, then serialized back.
			TransformByMatchcharacters tfb = new TransformByMatchcharacters();
			Service service = tfb.stringToService(xml);
			service.getHead().setRtnCode("0");
			RtnMeg rtnMeg = new RtnMeg();
			rtnMeg.setMessage("异步调用成功！");
			service.getHead().setRtnMeg(rtnMeg);
			xml = tfb.serviceToString(service);
			return xml;
		} catch (Exception e) {
			Throwable cause = e.getCause();
			// The timeout is matched by the simple class name of the direct cause only, so a
			// deeper or differently named cause is rethrown unchanged.
			if (cause != null && cause.getClass().getSimpleName().equals("RequestTimeoutException")) {
				ESBTimeoutException exTimeout = new ESBTimeoutException(e);
				// Prefixes the configured broker URL so the timeout says which endpoint failed.
				exTimeout.setUrl("url:" + jmsMesVo.getUrl());
				throw exTimeout;
			} else {
				throw e;
			}
		}
	}
	
	/**
	 * @param xml
	 * @param correlationId
	 * @param isNotNeedReload 是否不断线重连，为N时传入false
	 */
	public String sendXML(String xml, String correlationId, String isNotNeedReload) throws Exception {
		
		// Only "N", in any case, turns reconnection off; null, "Y" or any other value keeps it on.
		boolean reload = true;
		if("N".equalsIgnoreCase(isNotNeedReload))
			reload = false;

		String responseStr = "";
		try {
			getInstance();
			if (isQueue) {
				
				// correlationId and reload reach only the queue producer; topic sends use the
				// plain XML.
				responseStr = jmsQueue.sendJMSXmlQueue(xml, correlationId, reload);
			} else {
				responseStr = jmsTopic.sendJMSXmlTopic(xml);
			}
			return responseStr;
		} catch (Exception e) {
			Throwable cause = e.getCause();
			// Same timeout mapping as the two-argument sendXML.
			if (cause != null && cause.getClass().getSimpleName().equals("RequestTimeoutException")) {
				ESBTimeoutException exTimeout = new ESBTimeoutException(e);
				exTimeout.setUrl("url:" + jmsMesVo.getUrl());
				throw exTimeout;
			} else {
				throw e;
			}
		}
	}

	/**
	 * 获取接受者客户端
	 */
	public IBaseESBMessageReceiver getReceiver() throws Exception {
		return null;
	}

}

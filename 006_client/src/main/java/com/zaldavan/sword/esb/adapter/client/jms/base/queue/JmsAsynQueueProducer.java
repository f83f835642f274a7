/*
 * Sends messages to a JMS queue without waiting for a reply. Each public send opens a fresh
 * session and sender on a connection from JmsResourceCache, sends one persistent message, and
 * closes the sender and session in a finally block. Object and XML sends follow the same pattern:
 * on a JMSException, or a failure whose cause is a ConnectException, the connection is swapped
 * through reQueueConnection and the send is retried once, and a second failure propagates. The
 * jmsMesVo must be set before any send, because initContext and the message builders read queue,
 * connection and property settings from it.
 */
package com.zaldavan.sword.esb.adapter.client.jms.base.queue;

import com.zaldavan.sword.esb.adapter.client.jms.base.JmsResourceCache;
import com.zaldavan.sword.esb.comm.jms.SynJmsMessageVO;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.CommonResponseBean;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;

import java.io.Serializable;
import java.rmi.ConnectException;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

/**
 * JMS异步消息队列客户端生产者
 */
public class JmsAsynQueueProducer extends AbstractJmsQueueProducer {
	private Logger log = Logger.getLogger(JmsAsynQueueProducer.class);
	
	/**
	 * Looks up the queue on every call. When qcon is null it also takes a connection from the
	 * cache, with the count parsed from jmsInitCacheCount: "5" gives 5, while null, "" or "five"
	 * give 0, and "five" is also logged. When qcon is non-null nothing is assigned, so the caller
	 * must already have stored that connection in queueConn.
	 */
	public void initContext(QueueConnection qcon) throws Exception, JMSException {
		String contextFactory = getJmsMesVo().getContextFactory();
		String connFactory = getJmsMesVo().getConnFactory();
		String url = getJmsMesVo().getUrl();
		String jndiName = getJmsMesVo().getJndiName();
		String jndiRequestTimeout = getJmsMesVo().getJndiRequestTimeout();
		String rmiRequestTimeout = getJmsMesVo().getRmiRequestTimeout();
		Queue queue = JmsResourceCache.getInstance().getQueue(contextFactory, jndiName, url, jndiRequestTimeout, rmiRequestTimeout);
		if(qcon==null){
			String initCacheCount = getJmsMesVo().getJmsInitCacheCount();
			int iJmsConnectionCount = 0;
			if(initCacheCount != null && !initCacheCount.isEmpty()){
				try{
					iJmsConnectionCount = Integer.parseInt(initCacheCount);
				}catch(NumberFormatException e){
					log.error(url+"初始JMS连接数不是整数:"+initCacheCount);
				}
			}
			queueConn = JmsResourceCache.getInstance().getQueueConnection(contextFactory, connFactory, url, 
					iJmsConnectionCount, jndiRequestTimeout, rmiRequestTimeout);
		}
		// 创建发送会话
		queueSenderSession = queueConn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		// The session is non-transacted with auto-acknowledge, so a send needs no commit, and the
		// sender is bound to the queue looked up above.
		queueSender = queueSenderSession.createSender(queue);
	}
	
	@Override
	public Serializable sendObject(Serializable req) throws Exception{
		try {
	    	// 建立会话并发送消息，结束后关闭会话
	    	initContext(null);
		    sendObjectMessage(req);
		} catch (Exception e){
			// 底层异常为JMS异常或是Connect异常时才需要重连
			if(e instanceof JMSException || (e.getCause()!=null && e.getCause() instanceof ConnectException)){
				log.error(getJmsMesVo().getUrl()+"导致将要重发的异常为：", e);
				// The cache gets the failed connection and returns its replacement, which is
				// stored in queueConn. initContext(queueConn) then skips the cache lookup and
				// opens a new session on it. If the retry fails too, that exception leaves the
				// method.
				queueConn = JmsResourceCache.getInstance().reQueueConnection(queueConn, getJmsMesVo(), true);
				initContext(queueConn);
				sendObjectMessage(req);
			}else{
				// Any other failure is rethrown unchanged, but the finally block still closes the
				// session.
				throw e;
			}
		} finally {
	            // Runs after success, after the retry and after a rethrow. If closing fails, its
	            // wrapped exception is thrown from the finally block and takes the place of any
	            // exception already on its way out.
	            closeSession();
	    }
	    return null;
	}
	@Override
	public Serializable sendObject(Serializable req, String correlationId)
			throws Exception {
		try {
	    	// 建立会话并发送消息，结束后关闭会话
	    	initContext(null);
		    sendObjectMessage(req, correlationId);
		} catch (Exception e){
			// 底层异常为JMS异常或是Connect异常时才需要重连
			if(e instanceof JMSException || (e.getCause()!=null && e.getCause() instanceof ConnectException)){
				log.error("关联MessageID:"+correlationId+";url:"+getJmsMesVo().getUrl()+"导致将要重发的异常为：", e);
				queueConn = JmsResourceCache.getInstance().reQueueConnection(queueConn, getJmsMesVo(), true);
				initContext(queueConn);
				sendObjectMessage(req, correlationId);
			}else{
				throw e;
			}
		} finally {
	            closeSession();
	    }
	    return null;
	}
	
	/**
	 * Sets the correlation ID as given, even when it is null, and adds none of the custom
	 * properties that the one-argument overload sets.
	 */
	private void sendObjectMessage(Serializable req, String correlationId) throws JMSException{
		ObjectMessage objMessge = queueSenderSession.createObjectMessage();
	    objMessge.setObject(req);
	    objMessge.setJMSCorrelationID(correlationId);
	    log.debug("正在发送消息SequenceID="+getJmsMesVo().getSequenceID());
	    // Persistent delivery at priority 2. A time-to-live of 0 means the message never expires
	    // under JMS.
	    queueSender.send(objMessge, DeliveryMode.PERSISTENT, 2, 0);
	    log.debug("SequenceID="+getJmsMesVo().getSequenceID()+"发送消息成功JMSMessageID="+objMessge.getJMSMessageID());
	}
	/**
	 * Adds returntype -1 and an isNeedReply string. It is "0" when a reply is needed and "1" when
	 * not, so the encoding runs the other way from the boolean.
	 */
	private void sendObjectMessage(Serializable req) throws JMSException{
		ObjectMessage objMessge = queueSenderSession.createObjectMessage();
	    objMessge.setObject(req);
	    objMessge.setIntProperty("returntype", -1);
	    if (getJmsMesVo().isNeedReply()) {
	    	objMessge.setStringProperty("isNeedReply", "0");
	    } else {
	    	objMessge.setStringProperty("isNeedReply", "1");
	    }
	    if(getJmsMesVo().isBalanceAccount()){
	    	objMessge.setBooleanProperty("is_need_balance_account", true);
	    	// This cast requires the VO to be a SynJmsMessageVO whenever the balance-account flag
	    	// is set, or a ClassCastException is thrown.
	    	SynJmsMessageVO synJmsVo = (SynJmsMessageVO)getJmsMesVo();
	    	objMessge.setStringProperty("callBackService", synJmsVo.getCallBackService());
	    	objMessge.setStringProperty("replyQueue", synJmsVo.getReplyJndiName());
	    	objMessge.setStringProperty("contextFactory", synJmsVo.getContextFactory());
	    	// Uses getWzys when it is non-null and falls back to getReplyUrl otherwise.
	    	objMessge.setStringProperty("replyUrl", synJmsVo.getWzys()==null?synJmsVo.getReplyUrl():synJmsVo.getWzys());
	    	objMessge.setStringProperty("replyConnFactory", synJmsVo.getReplyConnFactory());
	    	objMessge.setIntProperty("jms_reply_count", synJmsVo.getReplyJmsCount());
	    }
	    log.debug("正在发送消息SequenceID="+getJmsMesVo().getSequenceID());
	    queueSender.send(objMessge, DeliveryMode.PERSISTENT, 2, 0);
	    log.debug("SequenceID="+getJmsMesVo().getSequenceID()+"发送消息成功JMSMessageID="+objMessge.getJMSMessageID());
	}
	
	/* (non-Javadoc)
	 * @see com.zaldavan.sword.esb.adapter.client.jms.base.queue.AbstractJmsQueueProducer#sendJMSObjQueue(com.zaldavan.sword.esb.comm.request.IESBAccessMessage)
	 */
	@Override
	public ESBAipReturnMessageRes sendJMSObjQueue(IESBAccessMessage esbReqEvent)
			throws Exception {
		// Fire-and-forget, so there is never a response object to return.
		sendObject(esbReqEvent);
		return null;
	}
	/* (non-Javadoc)
	 * @see com.zaldavan.sword.esb.adapter.client.jms.base.queue.AbstractJmsQueueProducer#sendJMSObjQueue(com.zaldavan.sword.esb.comm.request.IESBAccessMessage, java.lang.String)
	 */
	@Override
	public ESBAipReturnMessageRes sendJMSObjQueue(
			IESBAccessMessage req, String correlationId) throws Exception {
		sendObject(req, correlationId);
		return null;
	}
	/* (non-Javadoc)
	 * @see com.zaldavan.sword.esb.adapter.client.jms.base.queue.AbstractJmsQueueProducer#sendJMSObjQueue(com.zaldavan.sword.esb.comm.response.CommonResponseBean, java.lang.String)
	 */
	@Override
	public void sendJMSObjQueue(CommonResponseBean jmsCommonResponseBean,
			String correlationId) throws Exception {
		// Goes through the correlation-ID object send, so the bean is sent without the returntype
		// or isNeedReply properties.
		sendObject(jmsCommonResponseBean, correlationId);
	}

	@Override
	public String sendJMSXmlQueue(String xml, boolean isUnReload)
			throws Exception {
		// A null correlation ID makes sendXmlMessage fall back to the VO's correlation ID.
		return sendJMSXmlQueue(xml, null, isUnReload);
	}
	
	/* (non-Javadoc)
	 * @see com.zaldavan.sword.esb.adapter.client.jms.base.queue.AbstractJmsQueueProducer#sendJMSXmlQueue(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public String sendJMSXmlQueue(String xml, String correlationId,
			boolean isUnreload) throws Exception {
		try {
		    	// 建立会话并发送消息，结束后关闭会话
		    	initContext(null);
			    sendXmlMessage(xml, correlationId);
			} catch (Exception e){
				 // 底层异常为JMS异常或是Connect异常时才需要重连
				if(e instanceof JMSException || (e.getCause()!=null && e.getCause() instanceof ConnectException)){
					log.error("关联MessageID:"+correlationId+";url:"+getJmsMesVo().getUrl()+"导致将要重发的异常为：", e);
					// Passes the caller's isUnreload flag to reQueueConnection, while both object
					// sends always pass true.
					queueConn = JmsResourceCache.getInstance().reQueueConnection(queueConn, getJmsMesVo(), isUnreload);
					initContext(queueConn);
					sendXmlMessage(xml, correlationId);
					return "";
				}else{
					throw e;
				}
			} finally {
		            closeSession();
		    }
		    // Returns an empty string on every path that does not throw.
		    return "";
	}
	
	private void sendXmlMessage(String xml, String correlationId) throws JMSException{
		TextMessage textMessage = queueSenderSession.createTextMessage();
		// Example: a null argument with a VO correlation ID of "A1" sends "A1"; if both are null,
		// no correlation header is set.
		if(correlationId==null){
			correlationId = getJmsMesVo().getCorrelationID();
		}
		if(correlationId!=null){
			textMessage.setJMSCorrelationID(correlationId);
		}
	    textMessage.setText(xml);
	    if(getJmsMesVo().isBalanceAccount()){
	    	textMessage.setBooleanProperty("is_need_balance_account", true);
	    	SynJmsMessageVO synJmsVo = (SynJmsMessageVO)getJmsMesVo();
	    	textMessage.setStringProperty("callBackService", synJmsVo.getCallBackService());
	    	textMessage.setStringProperty("replyQueue", synJmsVo.getReplyJndiName());
	    	textMessage.setStringProperty("contextFactory", synJmsVo.getContextFactory());
	    	textMessage.setStringProperty("replyUrl", synJmsVo.getWzys()==null?synJmsVo.getReplyUrl():synJmsVo.getWzys());
	    	textMessage.setStringProperty("replyConnFactory", synJmsVo.getReplyConnFactory());
	    	textMessage.setIntProperty("jms_reply_count", synJmsVo.getReplyJmsCount());
	    }
	    log.debug("正在发送消息SequenceID="+getJmsMesVo().getSequenceID());
	    queueSender.send(textMessage, DeliveryMode.PERSISTENT, 2, 0);
	    log.debug("SequenceID="+getJmsMesVo().getSequenceID()+"发送消息成功JMSMessageID="+textMessage.getJMSMessageID());
	}
	
	/** 
	 * 关闭会话
	 * @throws Exception 
	 */
	private void closeSession() throws Exception {
		// Closes the sender before the session it was created from. The fields are not cleared,
		// and the next initContext overwrites them.
		try {
			 if (null != queueSender){
                    queueSender.close();
			 }
               if (null != queueSenderSession){
            	   queueSenderSession.close();
               }
			} catch (JMSException e) {
				// A close failure is wrapped in a plain Exception carrying the code ESB01KH003022
				// as its message.
				throw new Exception("ESB01KH003022", e);
			}
	}
}

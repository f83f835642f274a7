/*
 * Sends a request to a JMS queue and, unless the call is marked non-blocking, waits for the
 * matching reply, returning it as text or as a serializable object. Each send first builds a fresh
 * sender session, sets the routing properties the responder needs to find the reply queue, and
 * closes that session before any waiting starts. The reply comes back in one of two ways. With the
 * Hessian reply type it arrives through a session keyed by a random correlationId property.
 * Otherwise a receiver on the reply queue selects on the JMSCorrelationID the responder sets from
 * the request's JMSMessageID. A JMSException on either side triggers a reconnect through
 * JmsResourceCache and one more attempt.
 */
package com.zaldavan.sword.esb.adapter.client.jms.base.queue;

import com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor.Hessiansession;
import com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor.SessionFactory;
import com.zaldavan.sword.esb.adapter.client.exception.ESBTimeoutException;
import com.zaldavan.sword.esb.adapter.client.jms.base.JmsResourceCache;
import com.zaldavan.sword.esb.comm.jms.SynJmsMessageVO;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.CommonResponseBean;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;

import java.io.Serializable;
import java.util.UUID;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

/**
 * 消息同步发送类
 */
public class JmsSynQueueProducer extends AbstractJmsQueueProducer {

	/** 运行日志引用 */
	private Logger log = org.apache.log4j.Logger
			.getLogger(JmsSynQueueProducer.class);
	/** 队列会话操作接口 */
	private QueueSession queueReceiverSession;
	/** 结果队列 */
	private QueueReceiver replyQueue;
	/** 应答队列接收端口 */
	private QueueReceiver receiver;

	/**
	 * JMS连接
	 */
	protected QueueConnection receiverQueueConn;

	/**
	 * 初始化发送队列上下文
	 */
	public void initSendContext(SynJmsMessageVO jmsVo, QueueConnection qcon)
			throws Exception, JMSException {
		String contextFactory = jmsVo.getContextFactory();
		String connFactory = jmsVo.getConnFactory();
		String url = jmsVo.getUrl();
		String jndiName = jmsVo.getJndiName();
		// Both timeouts come from this producer's own message VO rather than the jmsVo argument;
		// every caller in this class passes that same VO, so the two agree.
		String jndiRequestTimeout = this.getJmsMesVo().getJndiRequestTimeout(); // 查找耗时
		String rmiRequestTimeout = this.getJmsMesVo().getRmiRequestTimeout(); // 网络通信超时时间
		try {
			// The queue is looked up on every call through the shared JmsResourceCache, with the
			// lookup and network timeouts passed along.
			Queue queue = JmsResourceCache.getInstance().getQueue(
					contextFactory, jndiName, url, jndiRequestTimeout,
					rmiRequestTimeout);
			// The argument is only tested for null. When it is non-null, the queueConn field is
			// used as it stands, so callers must assign the field first, as the resend paths do
			// with reQueueConnection.
			if (qcon == null) {
				queueConn = JmsResourceCache.getInstance()
						.getQueueConnection(contextFactory, connFactory, url, 0,
								jndiRequestTimeout, rmiRequestTimeout);
			}
			// A new non-transacted, auto-acknowledged session and sender are made on each call;
			// closeSendSession releases them after the send.
			queueSenderSession = queueConn.createQueueSession(false,
					Session.AUTO_ACKNOWLEDGE);
			queueSender = queueSenderSession.createSender(queue);
			queueConn.start();
		} catch (JMSException e) {
			log.error((new StringBuilder(String.valueOf(url)))
					.append("\u521d\u59cb\u5316\u53d1\u9001\u961f\u5217\u4e0a\u4e0b\u6587\u7684\u5f02\u5e38\u4e3a\uff1a").toString(), e);
			// Logged and rethrown so that the caller's reconnect-and-resend path can run.
			throw e;
		}
	}

	/**
	 * 初始化接收应答队列上下文
	 *
	 * @see weblogic.jms.common.LostServerException
	 */
	public void initRecieveContext(SynJmsMessageVO jmsVo, QueueConnection reQueueConn)
			throws Exception, JMSException {
		
		// Reply-side counterpart of initSendContext: it reads the reply connection factory, reply
		// URL and reply queue name, then builds a session and receiver on that queue.
		String contextFactory = jmsVo.getContextFactory();
		String replyConnFactory = jmsVo.getReplyConnFactory();
		String replyUrl = jmsVo.getReplyUrl();
		String replyQueueJndiName = jmsVo.getReplyJndiName();
		String jndiRequestTimeout = jmsVo.getJndiRequestTimeout();
		String rmiRequestTimeout = jmsVo.getRmiRequestTimeout();
		
		try {
			// With no reply URL nothing is set up, and recieveAnswerMessage then returns null
			// without waiting.
			if (jmsVo.getReplyUrl() != null) {
				// As on the send side, a non-null argument only skips the lookup; the
				// receiverQueueConn field is what gets used.
				if (reQueueConn == null) {
					receiverQueueConn = JmsResourceCache.getInstance()
							.getQueueConnection(contextFactory,
									replyConnFactory, replyUrl, 1,
									jndiRequestTimeout, rmiRequestTimeout);
				}
				queueReceiverSession = receiverQueueConn.createQueueSession(
						false, Session.AUTO_ACKNOWLEDGE);

				Queue receiverQueue = JmsResourceCache.getInstance().getQueue(
						contextFactory, replyQueueJndiName, replyUrl,
						jndiRequestTimeout, rmiRequestTimeout);
				replyQueue = queueReceiverSession.createReceiver(receiverQueue);
				receiverQueueConn.start();
			}
		} catch (JMSException e) {
			log.error((new StringBuilder(String.valueOf(replyUrl)))
					.append("\u521d\u59cb\u5316\u63a5\u6536\u961f\u5217\u4e0a\u4e0b\u6587\u7684\u5f02\u5e38\u4e3a\uff1a").toString(), e);
			// The lost-server case is matched by class name as a string, so this class needs no
			// compile-time dependency on WebLogic. Only that failure is retried here, once; any
			// other JMSException is rethrown.
			if (e.getClass().getCanonicalName()
					.equals("weblogic.jms.common.LostServerException")) {
				
				// The rebuilt connection replaces the field, and the session and receiver are then
				// recreated exactly as in the normal path; a failure here leaves the catch block
				// and propagates.
				receiverQueueConn = JmsResourceCache.getInstance()
						.reQueueConnection(receiverQueueConn, jmsVo,
								replyConnFactory, replyUrl, replyQueueJndiName,false);
				
				queueReceiverSession = receiverQueueConn.createQueueSession(
						false, Session.AUTO_ACKNOWLEDGE);
				Queue receiverQueue = JmsResourceCache.getInstance().getQueue(
						contextFactory, replyQueueJndiName, replyUrl,
						jndiRequestTimeout, rmiRequestTimeout);
				replyQueue = queueReceiverSession.createReceiver(receiverQueue);
				receiverQueueConn.start();
			} else {
				throw e;
			}
		}
	}
	
	@Override
	public ESBAipReturnMessageRes sendJMSObjQueue(IESBAccessMessage esbReqEvent)
			throws Exception {

		// The cast assumes the reply object is an ESBAipReturnMessageRes; a null reply, from a
		// non-blocking call or a missing reply URL, passes through as null.
		return (ESBAipReturnMessageRes) sendObject(esbReqEvent);

	}
	
	@Override
	public String sendJMSXmlQueue(String xml, boolean isUnreload)
			throws Exception {
		// The call runs in two phases, send then wait, each with its own try block, so errors map
		// to JmsSendException or JmsReceiveException depending on the phase.
		SynJmsMessageVO synJmsVo = (SynJmsMessageVO) this.getJmsMesVo();
		TextMessage textMessage = null;
		Hessiansession session = null;
		try {
			initSendContext(synJmsVo, null);
			textMessage = queueSenderSession.createTextMessage();
			// 如果是hessian协议 则创建session会话类
			if ("replyHessianType".equals(synJmsVo.getReplyProtocolType())) {
				// The UUID travels in the correlationId property, and the Hessian session is
				// created under the same key before the request goes out.
				textMessage.setStringProperty("correlationId", UUID
						.randomUUID().toString());
				session = SessionFactory.getDefaultInstance().createSession(
						textMessage.getStringProperty("correlationId"));
				// 将协议类型设置为hessian types
				textMessage.setStringProperty("replyProtocolType",
						"replyHessianType");
			}
			// sendRequestMessage fills the text and reply-routing properties and performs the
			// actual send.
			sendRequestMessage(xml, synJmsVo, textMessage);

		} catch (JMSException e) {
			try {
				log.error(
						(new StringBuilder(String.valueOf(synJmsVo.getUrl())))
								.append("\u5bfc\u81f4\u6d88\u606f\u5c06\u8981\u91cd\u53d1\u7684\u5f02\u5e38\u4e3a\uff1a").toString(), e);
				// isUnreload stops a resend. The recursive call below passes true, so a failing
				// send is retried at most once.
				if (isUnreload) {
					throw e;
				}
				// The Hessian session is closed because the recursive call creates a new one with
				// a new correlationId.
				queueConn = JmsResourceCache.getInstance().reQueueConnection(
						queueConn, synJmsVo, true);
				initSendContext(synJmsVo, queueConn);
				if (session != null) {
					session.close();
				}
				return sendJMSXmlQueue(xml, true);
			} catch (Exception ex) {
				throw new com.zaldavan.sword.esb.comm.jms.JmsSendException(ex
						.getMessage(), ex);
			}
		} catch (Exception e) {
			// Any non-JMS failure in the send phase, including one from the resend itself, is
			// wrapped in JmsSendException.
			throw new com.zaldavan.sword.esb.comm.jms.JmsSendException(e.getMessage(), e);
		} finally {
			// The sender and its session are closed before the wait starts; the connection is left
			// open for the cache.
			closeSendSession();
		}
		// 如果是不阻塞的异步接口的话,则直接返回
		if (synJmsVo.isUnBlock()) {
			// For a non-blocking call the request carries synType "1" and no reply is awaited.
			return null;
		}
		String responseStr = null;
		try {

			if ("replyHessianType".equals(synJmsVo.getReplyProtocolType())) {
				responseStr = (String) sendRequestMessageByHessian(session,
						synJmsVo.getTimeout());
				return responseStr;
			} else {

				// The receive context is opened only after the send. On a queue the reply stays
				// until a receiver with a matching selector takes it, so one that arrives early is
				// not lost.
				initRecieveContext(synJmsVo, null);

				responseStr = (String) recieveAnswerMessage(synJmsVo,
						textMessage);

				return responseStr;
			}

		} catch (JMSException e) {
			try {
				log.error(
						(new StringBuilder(String.valueOf(synJmsVo
								.getReplyUrl()))).append("\u5bfc\u81f4\u5c06\u8981\u91cd\u65b0\u63a5\u6536\u7684\u5f02\u5e38\u4e3a\uff1a")
								.toString(), e);
				// A JMS failure while receiving rebuilds the reply connection and waits once more,
				// using the same request message and therefore the same correlation key.
				receiverQueueConn = JmsResourceCache.getInstance()
						.reQueueConnection(receiverQueueConn, synJmsVo,
								synJmsVo.getReplyConnFactory(),
								synJmsVo.getReplyUrl(),
								synJmsVo.getReplyJndiName(), true);

				initRecieveContext(synJmsVo, receiverQueueConn);
				responseStr = (String) recieveAnswerMessage(synJmsVo,
						textMessage);
			} catch (ESBTimeoutException e1) {
				// Timeouts are rethrown unchanged so callers can tell them apart from other
				// receive failures, which are wrapped in JmsReceiveException.
				throw e1;
			} catch (Exception e1) {
				throw new com.zaldavan.sword.esb.comm.jms.JmsReceiveException(e1.getMessage(), e1);
			}
		} catch (ESBTimeoutException e) {
			throw e;
		} catch (Exception e) {
			throw new com.zaldavan.sword.esb.comm.jms.JmsReceiveException(e.getMessage(), e);
		} finally {
			// Runs on every path after the send phase, including timeouts, closing the reply
			// receiver, its session and any Hessian session.
			closeRecieveSession();
			if (session != null) {
				session.close();
			}
		}

		// Reached only after the reconnect-and-receive path in the JMSException handler.
		return responseStr;
	}
	@Override
	public String sendJMSXmlQueue(String xml, String correlationId,
			boolean isUnreload) throws Exception {
		return null;
	}
	public TextMessage sendRequestMessage(String xml, SynJmsMessageVO synJmsVo,
			TextMessage textMessage) throws Exception, JMSException {
		// isNeedReply and returntype are always set; the reply-routing properties below are added
		// only when a reply URL is configured.
		textMessage.setStringProperty("isNeedReply", "1");
		textMessage.setIntProperty("returntype", synJmsVo.getReturnType());
		textMessage.setText(xml);

		if (synJmsVo.getReplyUrl() != null) {
			textMessage.setBooleanProperty("replySendpoint", synJmsVo
					.isReplytoSendPoint());
			textMessage.setStringProperty("replyQueue", synJmsVo
					.getReplyJndiName());
			textMessage.setStringProperty("contextFactory", synJmsVo
					.getContextFactory());
			// When wzys is non-null it is sent as the reply URL in place of getReplyUrl().
			textMessage
					.setStringProperty("replyUrl",
							synJmsVo.getWzys() == null ? synJmsVo
									.getReplyUrl() : synJmsVo.getWzys());
			textMessage.setStringProperty("replyConnFactory", synJmsVo
					.getReplyConnFactory());
			textMessage.setIntProperty("jms_reply_count", synJmsVo
					.getReplyJmsCount());
		}
		if (synJmsVo.isUnBlock()) {
			textMessage.setStringProperty("synType", "1");
		}
		// The send below uses priority 2, inside the JMS normal band of 0–4 and below the default
		// of 4; the default time-to-live of 0 means the message never expires.
		log.debug("\u6b63\u5728\u53d1\u9001\u6d88\u606fSequenceID=" + synJmsVo.getSequenceID());
		// 参数详解:message直接多词典的消息Text或者Object,priority 优先级,DeliveryMode持久消息,
		// Expiration消息的保持时间0表示不释放
		queueSender.send(textMessage, DeliveryMode.PERSISTENT,
				2, Message.DEFAULT_TIME_TO_LIVE);
		// JMSMessageID is assigned by the provider during send, so it is only read afterwards.
		// recieveAnswerMessage uses it as the correlation key.
		log.debug("SequenceID=" + synJmsVo.getSequenceID() + "\u53d1\u9001\u6d88\u606f\u6210\u529fJMSMessageID="
				+ textMessage.getJMSMessageID());
		return textMessage;
	}
	
	/**
	 * 接收请求回复的消息
	 */
	private Serializable recieveAnswerMessage(SynJmsMessageVO synJmsVo,
			Message initMessage) throws Exception {

		// Returns null without waiting when no reply URL is set.
		if (synJmsVo.getReplyUrl() != null) {
			long lBegin = System.currentTimeMillis();
			log.info("\u6b63\u5728\u7b49\u5f85\u63a5\u6536\u5173\u8054\u6d88\u606fID:" + (initMessage.getJMSMessageID())
					+ ";\u8d85\u65f6\u65f6\u95f4ms:" + synJmsVo.getTimeout());
			// The selector admits only replies whose JMSCorrelationID equals the request's message
			// ID. For example, a request sent as ID:42 gives the selector
			// JMSCorrelationID='ID:42'.
			receiver = queueReceiverSession.createReceiver(replyQueue
					.getQueue(), "JMSCorrelationID='"
					+ (initMessage.getJMSMessageID()) + "'");

			// Per JMS, receive blocks for at most the given milliseconds, returns null when that
			// time passes, and with 0 blocks until a message arrives.
			Message message = receiver.receive(synJmsVo.getTimeout());
			log.info("\u540c\u6b65\u63a5\u6536\u6d88\u606f\u5173\u8054\u6d88\u606fID:" + (initMessage.getJMSMessageID())
					+ ",\u8017\u65f6ms\uff1a" + (System.currentTimeMillis() - lBegin));
			// 如果到达此处还未接收到消息说明接收已经超时了
			if (message == null) {
				// The timeout exception carries the request URL, so the caller can see which
				// endpoint did not answer.
				ESBTimeoutException e = new ESBTimeoutException("JMS\u63a5\u6536\u6d88\u606f\u65f6\u8d85\u65f6\uff0c\u6d88\u606f\u5173\u8054ID\uff1a"
						+ initMessage.getJMSMessageID());
				e.setUrl(synJmsVo.getUrl());
				throw e;
			}
			// 如果是文本消息
			else if (message instanceof TextMessage) {
				// The reply must be of the same kind as the request, text for text and object for
				// object. A mismatch is logged and falls through to the final null.
				if (initMessage instanceof TextMessage) {
					TextMessage msgReceive = (TextMessage) message;
					return msgReceive.getText();
				} else {
					log.error("\u63a5\u6536\u7684\u6d88\u606f\u7c7b\u578b\u9519\u8bef" + message.getClass()
							+ "!\u672c\u5e94\u8be5\u63a5\u6536\u6587\u672c\u7c7b\u578b,\u6d88\u606f\u5173\u8054ID"
							+ initMessage.getJMSMessageID());
				}
			}
			// 如果是对象消息
			else if (message instanceof ObjectMessage) {
				if (initMessage instanceof ObjectMessage) {
					ObjectMessage msgReceive = (ObjectMessage) message;
					return msgReceive.getObject();
				} else {
					log.error("\u63a5\u6536\u7684\u6d88\u606f\u7c7b\u578b\u9519\u8bef" + message.getClass()
							+ "!\u672c\u5e94\u8be5\u63a5\u6536\u5bf9\u8c61\u7c7b\u578b,\u6d88\u606f\u5173\u8054ID"
							+ initMessage.getJMSMessageID());
				}
			} else {
				log.error("\u63a5\u6536\u7684\u6d88\u606f\u7c7b\u578b\u9519\u8bef" + message.getClass()
						+ "!\u672c\u5e94\u8be5\u63a5\u6536\u5bf9\u8c61\u6d88\u606f\u6216\u6587\u672c\u6d88\u606f,\u6d88\u606f\u5173\u8054ID="
						+ initMessage.getJMSMessageID());
			}
		}
		return null;
	}
	/**
	 * hessian协议下等待并返回接收的响应，timeout为0时不限时等待
	 */
	public Object sendRequestMessageByHessian(Hessiansession session,
			int timeout) throws Exception {
		Object object = null;
		if (timeout == 0) {
			// The reply content is returned untyped; sendJMSXmlQueue casts it to String and
			// sendObject casts it to Serializable.
			object = session.receive().getReContent();

			return object;
		}
		object = session.receive(timeout).getReContent();
		return object;
	}
	/**
	 * 关闭发送会话，异常只记录日志
	 */
	private void closeSendSession() {
		// Sender and session are closed in that order, each only if set. A JMSException from the
		// sender close is logged and skips the session close.
		try {
			if (null != queueSender)
				queueSender.close();
			if (null != queueSenderSession)
				queueSenderSession.close();
		} catch (JMSException e) {
			log.error("---closeSendSession\u51fa\u73b0\u5f02\u5e38---", e);
		}
	}

	/**
	 * 关闭接收会话，异常只记录日志
	 */
	private void closeRecieveSession() {
		// Same pattern for the reply receiver and its session.
		try {
			if (null != replyQueue)
				replyQueue.close();
			if (null != queueReceiverSession)
				queueReceiverSession.close();
		} catch (JMSException e) {
			log.error("---closeRecieveSession\u51fa\u73b0\u5f02\u5e38---", e);
		}

	}

	@Override
	public Serializable sendObject(Serializable req) throws Exception {
		// Object-payload version of the text flow in sendJMSXmlQueue, with the message properties
		// set inline rather than through sendRequestMessage.
		SynJmsMessageVO synJmsVo = (SynJmsMessageVO) this.getJmsMesVo();
		ObjectMessage objMessage = null;
		Hessiansession session = null;

		try {
			initSendContext(synJmsVo, null);
			objMessage = queueSenderSession.createObjectMessage();
			// 如果是hessian协议 则创建session会话类
			if ("replyHessianType".equals(synJmsVo.getReplyProtocolType())) {
				// As in the text path, the correlationId property and the Hessian session share
				// one UUID created before the send.
				objMessage.setStringProperty("correlationId", UUID
						.randomUUID().toString());
				session = SessionFactory.getDefaultInstance().createSession(
						objMessage.getStringProperty("correlationId"));
			}

			objMessage.setStringProperty("isNeedReply", "1");
			objMessage.setIntProperty("returntype", synJmsVo.getReturnType());
			objMessage.setObject(req);

			// Unlike the text path, replyProtocolType is only set inside this branch, so it is
			// sent only when a reply URL exists.
			if (synJmsVo.getReplyUrl() != null) {
				objMessage.setBooleanProperty("replySendpoint", synJmsVo
						.isReplytoSendPoint());
				objMessage.setStringProperty("replyQueue", synJmsVo
						.getReplyJndiName());
				objMessage.setStringProperty("contextFactory", synJmsVo
						.getContextFactory());
				objMessage.setStringProperty("replyUrl",
						synJmsVo.getWzys() == null ? synJmsVo.getReplyUrl()
								: synJmsVo.getWzys());
				objMessage.setStringProperty("replyConnFactory", synJmsVo
						.getReplyConnFactory());
				objMessage.setIntProperty("jms_reply_count", synJmsVo
						.getReplyJmsCount());
				// 将协议类型设置为hessian types
				if ("replyHessianType".equals(synJmsVo.getReplyProtocolType()))
					objMessage.setStringProperty("replyProtocolType",
							"replyHessianType");
			}
			log.debug("\u6b63\u5728\u53d1\u9001\u6d88\u606fSequenceID=" + synJmsVo.getSequenceID());
			// 参数详解:message直接多词典的消息Text或者Object,priority 优先级,DeliveryMode持久消息,
			// Expiration消息的保持时间0表示不释放
			queueSender.send(objMessage, DeliveryMode.PERSISTENT,
					2, Message.DEFAULT_TIME_TO_LIVE);
			log.debug("SequenceID=" + synJmsVo.getSequenceID() + "\u53d1\u9001\u6d88\u606f\u6210\u529fJMSMessageID="
					+ objMessage.getJMSMessageID());

		} catch (JMSException e) {
			try {
				log.error(
						(new StringBuilder(String.valueOf(synJmsVo.getUrl())))
								.append("\u5bfc\u81f4\u6d88\u606f\u5c06\u8981\u91cd\u53d1\u7684\u5f02\u5e38\u4e3a\uff1a").toString(), e);
				// This path has no isUnreload guard; after reconnecting it calls sendObject again,
				// which repeats the whole send-and-receive sequence.
				queueConn = JmsResourceCache.getInstance().reQueueConnection(
						queueConn, synJmsVo, true);
				initSendContext(synJmsVo, queueConn);
				if (session != null) {
					session.close();
				}
				return sendObject(req);
			} catch (Exception ex) {
				throw new com.zaldavan.sword.esb.comm.jms.JmsSendException(ex
						.getMessage(), ex);
			}
		} catch (Exception ex) {
			throw new com.zaldavan.sword.esb.comm.jms.JmsSendException(ex
					.getMessage(), ex);
		} finally {
			closeSendSession();
		}
		Serializable res = null;
		try {
			// The Hessian replies come through the session created before the send; the other
			// replies come from the reply queue via recieveAnswerMessage.
			if ("replyHessianType".equals(synJmsVo.getReplyProtocolType())) {
				res = (Serializable) sendRequestMessageByHessian(session,
						synJmsVo.getTimeout());
				return res;
			} else {
				initRecieveContext(synJmsVo, null);

				res = recieveAnswerMessage(synJmsVo, objMessage);

				return res;
			}
		} catch (JMSException e) {
			try {
				// 非hessian协议时重建接收连接并重新接收
				if (!"replyHessianType"
						.equals(synJmsVo.getReplyProtocolType())) {
					log.error((new StringBuilder(String.valueOf(synJmsVo
							.getReplyUrl())))
							.append("\u5bfc\u81f4\u5c06\u8981\u91cd\u65b0\u63a5\u6536\u7684\u5f02\u5e38\u4e3a\uff1a").toString(), e);
					// The reconnect mirrors the one in sendJMSXmlQueue: the reply connection is
					// rebuilt, then recieveAnswerMessage runs again for the same objMessage ID.
					receiverQueueConn = JmsResourceCache.getInstance()
							.reQueueConnection(receiverQueueConn, synJmsVo,
									synJmsVo.getReplyConnFactory(),
									synJmsVo.getReplyUrl(),
									synJmsVo.getReplyJndiName(), true);

					initRecieveContext(synJmsVo, receiverQueueConn);
					res = recieveAnswerMessage(synJmsVo, objMessage);
				}

			} catch (ESBTimeoutException e1) {
				throw e1;
			} catch (Exception e1) {
				throw new com.zaldavan.sword.esb.comm.jms.JmsReceiveException(e1.getMessage(), e1);
			}
		} catch (ESBTimeoutException e) {
			throw e;
		} catch (Exception e) {
			throw new com.zaldavan.sword.esb.comm.jms.JmsReceiveException(e.getMessage(), e);
		} finally {
			// Cleanup matches the text path, closing the reply receiver, its session and any
			// Hessian session whatever the outcome.
			closeRecieveSession();
			if (session != null) {
				session.close();
			}
		}
		return res;

	}
	@Override
	public void sendJMSObjQueue(CommonResponseBean jmsCommonResponseBean,
			String correlationId) throws Exception {
		
	}
	@Override
	public ESBAipReturnMessageRes sendJMSObjQueue(IESBAccessMessage esbReqEvent,
			String correlationId) throws Exception {
		return null;
	}

	@Override
	public Serializable sendObject(Serializable req, String correlationId)
			throws Exception {
		return null;
	}

}

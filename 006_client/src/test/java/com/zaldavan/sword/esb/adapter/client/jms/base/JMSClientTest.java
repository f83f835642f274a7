/*
 * Starts one embedded, non-persistent broker named "esb" and one started Connection for the whole
 * class, and each test opens its own Session on it, which is closed after the test. JMSClient is
 * configured through vo(): it reaches the broker via ActiveMQ's JNDI context factory and the vm
 * URL, and names its destinations under dynamicQueues/ or dynamicTopics/, which that factory
 * resolves on demand. The test side creates consumers and producers on the same destination names
 * to check what was delivered or to send correlated replies. TimingOutContextFactory replaces the
 * JNDI provider when a lookup timeout must be forced.
 */
package com.zaldavan.sword.esb.adapter.client.jms.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor.MessageEntry;
import com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor.MessageHashPool;
import com.zaldavan.sword.esb.adapter.client.exception.ESBTimeoutException;
import com.zaldavan.sword.esb.adapter.client.jms.util.JmsUtil;
import com.zaldavan.sword.esb.comm.jms.JmsMessageVO;
import com.zaldavan.sword.esb.comm.jms.SynJmsMessageVO;
import com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;

import java.time.Duration;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * JMSClient against an embedded ActiveMQ broker reached through ActiveMQ's JNDI context factory;
 * the test plays the receiving system.
 */
class JMSClientTest {

	private static final String CONTEXT_FACTORY = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";

	/**
	 * The name in the URL has to match setBrokerName("esb"), and create=false makes the vm
	 * transport join the running broker rather than start a new one.
	 */
	private static final String URL = "vm://esb?create=false";

	private static BrokerService broker;

	private static Connection connection;

	private Session session;

	@BeforeAll
	static void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setBrokerName("esb");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(URL);
		// Without trusting packages, ActiveMQ refuses to deserialize ESBAipAccessMessageReq in
		// ObjectMessage.getObject, which asyncQueueBeanIsDelivered relies on.
		factory.setTrustAllPackages(true);
		connection = factory.createConnection();
		// Until the connection is started, no session on it delivers messages: receive(3000) would
		// return null and the listeners would never fire.
		connection.start();
	}

	@AfterAll
	static void stopBroker() throws Exception {
		connection.close();
		broker.stop();
	}

	@BeforeEach
	void openSession() throws Exception {
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@AfterEach
	void closeSession() throws Exception {
		session.close();
	}

	/**
	 * The type parameter returns the caller's own subtype, so SynJmsMessageVO setters can still be
	 * chained afterwards. For example, vo(new JmsMessageVO(), "esb.async", true, false) yields
	 * "QueueConnectionFactory", JNDI name "dynamicQueues/esb.async" and an asynchronous send.
	 */
	private static <T extends JmsMessageVO> T vo(T vo, String destination, boolean queue, boolean syn) {
		vo.setContextFactory(CONTEXT_FACTORY);
		vo.setConnFactory(queue ? "QueueConnectionFactory" : "TopicConnectionFactory");
		vo.setUrl(URL);
		vo.setJndiName((queue ? "dynamicQueues/" : "dynamicTopics/") + destination);
		vo.setQueue(queue);
		vo.setSyn(syn);
		return vo;
	}

	@Test
	void asyncQueueXmlIsDeliveredAndAnsweredWithReturnCode0() throws Exception {
		MessageConsumer consumer = session.createConsumer(session.createQueue("esb.async"));
		String xml = "<service><head><tranSeq>1</tranSeq></head><body>报文</body></service>";
		String reply = new JMSClient(vo(new JmsMessageVO(), "esb.async", true, false)).sendXML(xml);
		// For an asynchronous queue send, JMSClient answers on its own: the reply keeps tranSeq 1,
		// adds rtnCode 0 and carries the body over unchanged.
		assertTrue(reply.contains("<tranSeq>1</tranSeq><rtnCode>0</rtnCode>") && reply.contains("<body>报文</body>"), reply);
		// The message on the queue must be the exact text that was sent; the 3000 ms wait returns
		// null if it never arrives, which ends in a ClassCastException-free NullPointerException
		// failure.
		assertEquals(xml, ((TextMessage) consumer.receive(3000)).getText());
	}

	@Test
	void asyncQueueBeanIsDelivered() throws Exception {
		MessageConsumer consumer = session.createConsumer(session.createQueue("esb.bean"));
		ESBAipAccessMessageReq req = new ESBAipAccessMessageReq();
		req.setTranSeq("SEQ-2");
		ESBAipReturnMessageRes res = new JMSClient(vo(new JmsMessageVO(), "esb.bean", true, false)).send(req);
		// The bean path is answered locally in the same way, with return code "0", while the
		// request object with its tranSeq reaches the queue.
		assertEquals("0", res.getService().getHead().getRtnCode());
		assertEquals("SEQ-2", ((ESBAipAccessMessageReq) ((ObjectMessage) consumer.receive(3000)).getObject()).getTranSeq());
	}

	@Test
	void syncQueueReplyComesThroughTheSessionPool() throws Exception {
		// The listener plays the replyHessianType receiver. It finds the waiting MessageEntry in
		// the default MessageHashPool by the message's correlationId string property, fills in the
		// reply, and wakes the sending thread.
		session.createConsumer(session.createQueue("esb.sync")).setMessageListener(message -> {
			try {
				MessageEntry entry = MessageHashPool.getDefaultInstance().getMessage(message.getStringProperty("correlationId"));
				// notifyAll needs the entry's monitor, and the content and flag are set under that
				// same lock before the waiter reads them.
				synchronized (entry) {
					entry.setReContent("<reply>" + ((TextMessage) message).getText() + "</reply>");
					entry.setReturn(true);
					entry.notifyAll();
				}
			} catch (Exception e) {
				// MessageListener.onMessage cannot throw checked exceptions, so failures are
				// wrapped.
				throw new RuntimeException(e);
			}
		});
		SynJmsMessageVO vo = vo(new SynJmsMessageVO(), "esb.sync", true, true);
		vo.setReplyProtocolType("replyHessianType");
		vo.setTimeout(3000);
		// The reply that comes back is the listener's wrapping of the sent text "<a/>".
		assertEquals("<reply><a/></reply>", new JMSClient(vo).sendXML("<a/>"));
	}

	@Test
	void syncQueueReplyComesOnTheReplyQueue() throws Exception {
		MessageProducer replies = session.createProducer(session.createQueue("esb.reply"));
		session.createConsumer(session.createQueue("esb.sync2")).setMessageListener(message -> {
			try {
				TextMessage reply = session.createTextMessage("<reply/>");
				// The reply carries the request's JMS message ID as its correlation ID, which is
				// what the producer's selector receiver waits for.
				reply.setJMSCorrelationID(message.getJMSMessageID());
				replies.send(reply);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		SynJmsMessageVO vo = vo(new SynJmsMessageVO(), "esb.sync2", true, true);
		// The producer opens a plain receiver on the reply queue before its selector receiver;
		// prefetch 0 keeps the broker from handing the reply to the plain one.
		vo.setReplyUrl(URL + "&jms.prefetchPolicy.queuePrefetch=0");
		vo.setReplyConnFactory("QueueConnectionFactory");
		vo.setReplyJndiName("dynamicQueues/esb.reply");
		vo.setTimeout(3000);
		assertEquals("<reply/>", new JMSClient(vo).sendXML("<a/>"));
	}

	@Test
	void syncQueueWithoutReplyEndsInTimeout() {
		// No consumer listens on esb.silent, so after 300 ms the send has to end in
		// ESBTimeoutException.
		SynJmsMessageVO vo = vo(new SynJmsMessageVO(), "esb.silent", true, true);
		vo.setReplyProtocolType("replyHessianType");
		vo.setTimeout(300);
		assertThrows(ESBTimeoutException.class, () -> new JMSClient(vo).sendXML("<a/>"));
	}

	@Test
	void asyncTopicXmlIsPublished() throws Exception {
		MessageConsumer subscriber = session.createConsumer(session.createTopic("esb.topic"));
		// An asynchronous topic send returns an empty string, unlike the generated reply on the
		// queue path.
		assertEquals("", new JMSClient(vo(new JmsMessageVO(), "esb.topic", false, false)).sendXML("<a/>"));
		// The subscriber was created before publishing; a non-durable topic subscriber only
		// receives messages published while it exists.
		assertEquals("<a/>", ((TextMessage) subscriber.receive(3000)).getText());
	}

	@Test
	void syncTopicReplyComesOnTheReplyTopic() throws Exception {
		MessageProducer replies = session.createProducer(session.createTopic("esb.topic.reply"));
		session.createConsumer(session.createTopic("esb.topic.req")).setMessageListener(message -> {
			try {
				// The producer starts waiting only after it has published, and without a time limit.
				Thread.sleep(200);
				TextMessage reply = session.createTextMessage("<reply/>");
				reply.setJMSCorrelationID(message.getJMSMessageID());
				replies.send(reply);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		SynJmsMessageVO vo = vo(new SynJmsMessageVO(), "esb.topic.req", false, true);
		vo.setReplyConnFactory("TopicConnectionFactory");
		vo.setReplyUrl(URL);
		vo.setReplyJndiName("dynamicTopics/esb.topic.reply");
		// The vo sets no timeout, so the 10 s preemptive limit is what ends the test if the reply
		// is missed.
		assertEquals("<reply/>", assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new JMSClient(vo).sendXML("<a/>")));
	}

	@Test
	void syncTopicWithoutReplyEndsInTimeoutAndTheNextRequestIsAnswered() throws Exception {
		SynJmsMessageVO vo = vo(new SynJmsMessageVO(), "esb.topic.silent", false, true);
		vo.setReplyConnFactory("TopicConnectionFactory");
		vo.setReplyUrl(URL);
		vo.setReplyJndiName("dynamicTopics/esb.topic.silent.reply");
		vo.setTimeout(300);
		// The first request times out after 300 ms, and its exception reports the plain URL,
		// without the "url:" prefix seen in the naming timeout.
		assertEquals(URL, assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> assertThrows(ESBTimeoutException.class, () -> new JMSClient(vo).sendXML("<a/>"))).getUrl());
		MessageProducer replies = session.createProducer(session.createTopic("esb.topic.silent.reply"));
		session.createConsumer(session.createTopic("esb.topic.silent")).setMessageListener(message -> {
			try {
				TextMessage reply = session.createTextMessage("<reply/>");
				reply.setJMSCorrelationID(message.getJMSMessageID());
				replies.send(reply);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The same vo, now with a responder and a 3000 ms timeout, shows that the earlier timeout
		// left nothing that keeps the next request on this reply topic from being answered.
		vo.setTimeout(3000);
		assertEquals("<reply/>", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new JMSClient(vo).sendXML("<a/>")));
	}

	@Test
	void topicTimeoutIsReportedWithTheTopicUrl() {
		JmsMessageVO vo = vo(new JmsMessageVO(), "esb.topic.slow", false, false);
		vo.setContextFactory(TimingOutContextFactory.class.getName());
		JMSClient client = new JMSClient(vo);
		// Both sendXML overloads have to turn the naming failure into ESBTimeoutException whose
		// URL is "url:" followed by the configured URL.
		assertEquals("url:" + URL, assertThrows(ESBTimeoutException.class, () -> client.sendXML("<a/>")).getUrl());
		assertEquals("url:" + URL, assertThrows(ESBTimeoutException.class, () -> client.sendXML("<a/>", "C-1", "N")).getUrl());
	}

	@Test
	void doneLatchReleasedBeforeWaitingDoesNotBlock() {
		JmsUtil.DoneLatch latch = new JmsUtil.DoneLatch();
		latch.allDone();
		// If the wait ignored the earlier allDone, this call would block, and the 5 s limit turns
		// that into a failure.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> latch.waitTillDone(0));
	}

	/** A naming provider whose lookups time out. */
	public static class TimingOutContextFactory implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
			NamingException e = new NamingException("lookup timed out");
			// The timeout is only visible as the root cause of the NamingException.
			e.setRootCause(new RequestTimeoutException());
			throw e;
		}
	}

	/**
	 * Serves only as the root cause set by TimingOutContextFactory; the test expects JMSClient to
	 * report that failure as ESBTimeoutException.
	 */
	static class RequestTimeoutException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}

/*
 * Sends one request over a JMS topic and blocks until its reply arrives on a separate reply topic,
 * either as a serialized request object or as an XML string. Each send takes a class-wide lock and
 * opens fresh publish and reply connections through initContext. It then publishes the message
 * with its reply topic and reply connection details, records the message ID as pending and
 * installs a JmsReplyTopicListener. The listener clears the ID, stores the reply in a static field
 * and releases the waiting sender, and the connections are closed after every send.
 */
package com.zaldavan.sword.esb.adapter.client.jms.base.topic;

import com.zaldavan.sword.esb.adapter.client.exception.ESBTimeoutException;
import com.zaldavan.sword.esb.adapter.client.jms.util.JmsUtil;
import com.zaldavan.sword.esb.comm.jms.SynJmsMessageVO;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class JmsSynTopicProducer extends AbstractJmsTopicProducer {

    /**
     * Message IDs of requests still awaiting a reply. The set is static and shared with each
     * listener, and the wait ends only when it is empty. The synchronized wrapper guards the
     * listener thread's removals against the sender's adds and size checks.
     */
    static SortedSet outstandingRequest = Collections
            .synchronizedSortedSet(new TreeSet());

    /**
     * Last object reply, written by the listener thread and returned by sendJMSObjTopic. Because
     * it is static and shared by all instances, sends hold requestLock.
     */
    static com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes responeEvent;

    /**
     * Last text reply, set the same way and returned by sendJMSXmlTopic.
     */
    static String responseStr;

    /**
     * Static lock held for a whole send-and-wait. Only one request across all instances is in
     * flight at a time, so the shared reply fields belong to it.
     */
    private static final Object requestLock = new Object();

    protected TopicConnectionFactory replyTopicConnFactory;

    protected TopicConnection replyTopicConn;

    protected TopicSession replyTopicPubSession;

    private TopicSession replyTopicSubSession;

    private javax.jms.Topic replyTopic;

    private TopicSubscriber subscriber;

    /**
     * 初始化 上下文
     */
    public void initContext(
            SynJmsMessageVO jmsVo) throws Exception, JMSException {

        String contextFactory = jmsVo.getContextFactory();

        String connFactory = jmsVo.getConnFactory();

        String url = jmsVo.getUrl();

        String jndiName = jmsVo.getJndiName();

        String replyConnFactory = jmsVo.getReplyConnFactory();

        String replyUrl = jmsVo.getReplyUrl();

        String replyTopicJndiName = jmsVo.getReplyJndiName();

        // Both sides use the same context factory, but the reply side has its own connection
        // factory name and URL. A JMSException while connecting is wrapped with its own code,
        // whereas failures in the topic lookups below propagate unchanged.
        try {

            // 获取 Publication Connection
            topicConnFactory = JmsUtil.getTopicConnectionFactory(contextFactory, connFactory, url);

            topicConn = topicConnFactory.createTopicConnection();

            topicPubSession = topicConn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

            // 获取 Subscription Connection
            replyTopicConnFactory = JmsUtil.getTopicConnectionFactory(contextFactory, replyConnFactory, replyUrl);

            replyTopicConn = replyTopicConnFactory.createTopicConnection();

            replyTopicSubSession = replyTopicConn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

            // A stopped connection delivers nothing, so the reply connection must be started for
            // the subscriber created below to receive replies.
            topicConn.start();

            replyTopicConn.start();

        } catch (JMSException e) {
            throw new Exception("ESB01KH003030", e);
        }

        // 获取 发送主题JNDI
        topic = JmsUtil.getJmsTopic(contextFactory, jndiName, url);

        topicPublisher = topicPubSession.createPublisher(topic);

        // 获取 接收主题JNDI
        replyTopic = JmsUtil.getJmsTopic(contextFactory, replyTopicJndiName, replyUrl);

        // The subscriber is created before the request is published. A non-durable topic
        // subscriber sees only messages published while it exists.
        subscriber = replyTopicSubSession.createSubscriber(replyTopic);

    }

    /**
     * Handles messages on the reply topic. It removes the reply's correlation ID from the pending
     * set, stores the payload in the matching static field and trips its latch once nothing is
     * pending. Messages that are neither object nor text are ignored.
     */
    public static class JmsReplyTopicListener implements MessageListener {
        SortedSet outstandingRequest = null;

        /**
         * Each send creates a new listener with a new latch, so a latch tripped by an earlier
         * request never releases a later one.
         */
        final JmsUtil.DoneLatch monitor = new JmsUtil.DoneLatch();

        public JmsReplyTopicListener(SortedSet outstandingRequest) {

            this.outstandingRequest = outstandingRequest;

        }

        public void onMessage(Message message) {

            try {

                if (message instanceof ObjectMessage) {

                    ObjectMessage objMsg = (ObjectMessage) message;

                    // The reply's correlation ID is matched against the request's message ID. An
                    // ID not in the set leaves the set unchanged: the payload is still stored, but
                    // the wait continues.
                    outstandingRequest.remove(objMsg.getJMSCorrelationID());

                    responeEvent = ((com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes) objMsg.getObject());

                    if (outstandingRequest.size() == 0) {
                        monitor.allDone();

                    }


                }

                if (message instanceof TextMessage) {

                    TextMessage textMessage = (TextMessage) message;

                    outstandingRequest.remove(textMessage.getJMSCorrelationID());

                    responseStr = textMessage.getText();

                    if (outstandingRequest.size() == 0) {

                        monitor.allDone();

                    }

                }

            } catch (JMSException e) {

            }

        }
    }

    /**
     * Publishes esbReqEvent and blocks until the reply object arrives or the configured timeout
     * passes, then returns the reply. A JMSException is wrapped with its own code, and the
     * connections are closed in every case.
     */
    @Override
    public com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes sendJMSObjTopic(
            com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq esbReqEvent) throws Exception {

        synchronized (requestLock) {
        try {

            SynJmsMessageVO synJmsVo = (SynJmsMessageVO) this.getJmsMesVo();

            initContext(synJmsVo);


            objMessge = topicPubSession.createObjectMessage();


            objMessge.setJMSReplyTo(replyTopic);

            objMessge.setStringProperty("replyUrl", synJmsVo.getReplyUrl());

            objMessge.setStringProperty("replyConnFactory", synJmsVo.getReplyConnFactory());


            objMessge.setObject(esbReqEvent);

            // Sent as persistent with priority 2 and a time-to-live of 10000 ms, after which an
            // undelivered request may be discarded.
            topicPublisher.publish(objMessge, DeliveryMode.PERSISTENT, 2, 10000L);


            // publish assigns the message ID, so it can only be recorded after that call.
            outstandingRequest.add(objMessge.getJMSMessageID());

            // Reset so that a previous reply is not returned. If the reply arrives as a
            // TextMessage instead, this empty object is what the caller gets.
            responeEvent = new ESBAipReturnMessageRes();

            JmsReplyTopicListener listener = new JmsReplyTopicListener(outstandingRequest);

            subscriber.setMessageListener(listener);

            // Example: with timeout 30000 and the reply at 800 ms, the listener empties the set
            // and trips the latch, so waitTillDone returns true and the loop ends. With no reply,
            // it returns false after about 30000 ms, and the ID is dropped before the timeout
            // exception is thrown.
            while (outstandingRequest.size() > 0) {

                // 超时时间内未收到应答：撤销本请求并报超时，timeout为0时不限时等待
                if (!listener.monitor.waitTillDone(synJmsVo.getTimeout())) {
                    outstandingRequest.remove(objMessge.getJMSMessageID());
                    ESBTimeoutException e = new ESBTimeoutException("JMS\u63a5\u6536\u6d88\u606f\u65f6\u8d85\u65f6\uff0c\u6d88\u606f\u5173\u8054ID\uff1a"
                            + objMessge.getJMSMessageID());
                    e.setUrl(synJmsVo.getUrl());
                    throw e;
                }

            }


        } catch (JMSException e) {

            throw new Exception("ESB01KH003031", e);

        } finally {

            closeConn();

        }

        return responeEvent;
        }

    }

    /**
     * Same flow as sendJMSObjTopic, but the XML string is sent as a TextMessage and the reply text
     * is returned.
     */
    @Override
    public String sendJMSXmlTopic(String xml) throws Exception {

        synchronized (requestLock) {
        try {

            SynJmsMessageVO synJmsVo = (SynJmsMessageVO) this.getJmsMesVo();

            initContext(synJmsVo);

            textMessage = topicPubSession.createTextMessage();

            textMessage.setJMSReplyTo(replyTopic);

            textMessage.setStringProperty("replyUrl", synJmsVo.getReplyUrl());

            textMessage.setStringProperty("replyConnFactory", synJmsVo.getReplyConnFactory());

            textMessage.setText(xml);

            topicPublisher.publish(textMessage, DeliveryMode.PERSISTENT, 2, 10000L);

            outstandingRequest.add(textMessage.getJMSMessageID());

            // Reset so that a previous reply is not returned. It stays empty if the reply arrives
            // as an ObjectMessage.
            responseStr = "";

            JmsReplyTopicListener listener = new JmsReplyTopicListener(outstandingRequest);

            subscriber.setMessageListener(listener);

            while (outstandingRequest.size() > 0) {

                // 超时时间内未收到应答：撤销本请求并报超时，timeout为0时不限时等待
                if (!listener.monitor.waitTillDone(synJmsVo.getTimeout())) {
                    outstandingRequest.remove(textMessage.getJMSMessageID());
                    ESBTimeoutException e = new ESBTimeoutException("JMS\u63a5\u6536\u6d88\u606f\u65f6\u8d85\u65f6\uff0c\u6d88\u606f\u5173\u8054ID\uff1a"
                            + textMessage.getJMSMessageID());
                    e.setUrl(synJmsVo.getUrl());
                    throw e;
                }

            }

        } catch (JMSException e) {

            throw new Exception("ESB01KH003033", e);

        } finally {

            closeConn();

        }

        return responseStr;
        }

    }

    /**
     * Closes the consumer and producer first, then the sessions and connections, reply side before
     * publishing side. The null checks skip resources never created. The first JMSException stops
     * the remaining closes and is rethrown wrapped.
     */
    private void closeConn() throws Exception {

        try {

            if (subscriber != null) {

                subscriber.close();
            }

            if (topicPublisher != null) {

                topicPublisher.close();

            }

            if (replyTopicSubSession != null) {

                replyTopicSubSession.close();

            }

            if (replyTopicConn != null) {

                replyTopicConn.close();

            }

            if (topicPubSession != null) {
                topicPubSession.close();
            }


            if (topicConn != null) {

                topicConn.close();

            }

        } catch (JMSException e) {

            throw new Exception("ESB01KH003032", e);

        }

    }

    /**
     * Overload taking a correlation ID; it sends nothing and returns null.
     */
    @Override
    public com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes sendJMSObjTopic(
            com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq esbReqEvent,
            String correlationId) throws Exception {
        return null;
    }

}

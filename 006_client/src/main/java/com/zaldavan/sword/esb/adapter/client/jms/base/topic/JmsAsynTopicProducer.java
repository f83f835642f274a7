/*
 * Publishes one request to a JMS topic per call and closes everything afterwards. Each send first
 * runs initContext, which takes the context factory, connection factory, URL and JNDI name from
 * the JmsMessageVO and builds the connection, session and publisher into the inherited fields. The
 * send then publishes an object or text message and closes all three in a finally block. No reply
 * is awaited: the object send returns a new, empty response object and the XML send returns an
 * empty string.
 */
package com.zaldavan.sword.esb.adapter.client.jms.base.topic;

import com.zaldavan.sword.esb.adapter.client.jms.util.JmsUtil;
import com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;

import javax.jms.JMSException;
import javax.jms.Session;

public class JmsAsynTopicProducer extends AbstractJmsTopicProducer {



    /**
     * setJmsMesVo must have been called first, or the first getter call throws a
     * NullPointerException.
     */
    public void initContext() throws Exception, JMSException {

        String contextFactory = this.getJmsMesVo().getContextFactory();

        String connFactory = this.getJmsMesVo().getConnFactory();

        String url = this.getJmsMesVo().getUrl();

        String jndiName = this.getJmsMesVo().getJndiName();

        // 获取 TopicConnection
        try {

            topicConnFactory = JmsUtil.getTopicConnectionFactory(contextFactory, connFactory, url);

            topicConn = topicConnFactory.createTopicConnection();

        } catch (JMSException e) {

            // Only failures in the factory and connection steps are wrapped here; a JMSException
            // from the later session or publisher steps leaves initContext as it is and is wrapped
            // by the calling send method with that method's code.
            throw new Exception("ESB01KH003040", e);

        }

        // 获取 发送主题JNDI
        topic = JmsUtil.getJmsTopic(contextFactory, jndiName, url);

        // false makes the session non-transacted, so a send takes effect without a commit.
        topicPubSession = topicConn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

        topicPublisher = topicPubSession.createPublisher(topic);

        topicConn.start();

    }

    @Override
    public ESBAipReturnMessageRes sendJMSObjTopic(ESBAipAccessMessageReq esbReqEvent) throws Exception {

        try {

            initContext();


            objMessge = topicPubSession.createObjectMessage();

            objMessge.setObject(esbReqEvent);

            topicPublisher.send(objMessge);

            // The response is built after the send and carries no data from the topic.
            responeEvent = new ESBAipReturnMessageRes();

        } catch (JMSException e) {

            throw new Exception("ESB01KH003041", e);

        } finally {

            // Runs on both success and failure so the connection is not left open; a failed close
            // throws its own wrapped exception.
            closeConn();

        }

        return responeEvent;

    }

    @Override
    public String sendJMSXmlTopic(String xml) throws Exception {

        try {

            initContext();

            textMessage = topicPubSession.createTextMessage();

            textMessage.setText(xml);

            topicPublisher.send(textMessage);

            // The empty string is the result of a completed send, since no reply is read.
            responseStr = "";

        } catch (JMSException e) {

            throw new Exception("ESB01KH003043", e);

        } finally {

            closeConn();

        }

        return responseStr;

    }

    private void closeConn() throws Exception {

        try {

            // The null checks cover a first call on which initContext failed before these objects
            // were created.
            if (topicPublisher != null)
                topicPublisher.close();

            if (topicPubSession != null)
                topicPubSession.close();

            if (topicConn != null)
                topicConn.close();

        } catch (JMSException e) {

            throw new Exception("ESB01KH003042", e);

        }

    }


    @Override
    public ESBAipReturnMessageRes sendJMSObjTopic(
            ESBAipAccessMessageReq esbReqEvent, String correlationId)
            throws Exception {
        return null;
    }

}

/*
 * Defines the shared state and contract for JMS topic publishers. Subclasses keep the connection,
 * session, publisher and message objects in the protected fields, read their connection settings
 * from the JmsMessageVO given to setJmsMesVo, and implement an object send and an XML text send.
 */
package com.zaldavan.sword.esb.adapter.client.jms.base.topic;

import com.zaldavan.sword.esb.comm.jms.JmsMessageVO;
import com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;

import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/**
 * jms消息发送的抽象基类
 */
public abstract class AbstractJmsTopicProducer {

    /**
     * The JMS objects live in fields rather than locals so one method can build them and another
     * can close them.
     */
    protected TopicConnectionFactory topicConnFactory;

    protected TopicConnection topicConn;

    protected TopicSession topicPubSession;

    protected TopicPublisher topicPublisher;

    protected javax.jms.Topic topic;

    protected javax.jms.ObjectMessage objMessge;

    protected javax.jms.TextMessage textMessage;

    /**
     * responeEvent and responseStr hold the values the send methods return.
     */
    protected ESBAipReturnMessageRes responeEvent;

    protected String responseStr;

    /**
     * Connection settings must be set before any send, because subclasses read them to connect.
     */
    protected JmsMessageVO jmsMesVo;

    public JmsMessageVO getJmsMesVo() {
        return jmsMesVo;
    }

    public void setJmsMesVo(JmsMessageVO jmsMesVo) {
        this.jmsMesVo = jmsMesVo;
    }

    /**
     * 发送基于明细消息 对象重载
     *
     * @param esbReqEvent
     * @return
     * @throws Exception
     */
    public abstract ESBAipReturnMessageRes sendJMSObjTopic(
            ESBAipAccessMessageReq esbReqEvent) throws Exception;

    /**
     * 发送基于明细消息 对象重载
     *
     * @param esbReqEvent
     * @return
     * @throws Exception
     */
    public abstract ESBAipReturnMessageRes sendJMSObjTopic(
            ESBAipAccessMessageReq esbReqEvent, String correlationId)
            throws Exception;

    /**
     * 发送基于明细消息 字符串 重载
     *
     * @param
     * @return
     * @throws Exception
     */
    public abstract String sendJMSXmlTopic(String xml) throws Exception;

}

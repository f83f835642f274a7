/*
 * Client that passes object and XML sends to the producer given at construction, so whether a call
 * waits for a reply depends on that producer's subclass.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq.esbmq;

import com.zaldavan.sword.esb.adapter.client.IBaseESBClientMessageSender;
import com.zaldavan.sword.esb.adapter.client.IXmlMessageReceiver;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;

/**
 *  ESB IBM Mq客户端,封装不同方式消息发送;
 */
public class ESBMQClient implements IBaseESBClientMessageSender {
    private AbstractESBMQProducer sender;

    public ESBMQClient(AbstractESBMQProducer sender) {
        this.sender = sender;
    }

    @Override
    public IESBReturnMessage send(IESBAccessMessage message) throws Exception {
        return sender.sendObject(message);
    }

    @Override
    public String sendXML(String xml) throws Exception {
        return sender.sendXml(xml);
    }

    @Override
    public IXmlMessageReceiver getReceiver() throws Exception {
        // No receiver is provided, so callers always get null.
        return null;
    }

}

/*
 * Client that sends request beans or XML strings over IBM MQ by handing them to a producer chosen
 * at construction from the async flag of the message parameters.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq;

import com.zaldavan.sword.esb.adapter.client.IBaseESBClientMessageSender;
import com.zaldavan.sword.esb.adapter.client.IXmlMessageReceiver;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;
import com.zaldavan.sword.esb.comm.vo.MQMessageParmsVO;

import org.apache.log4j.Logger;

public class IBMMQClient implements IBaseESBClientMessageSender{

	private Logger logger = Logger.getLogger(getClass());
	private MQMessageParmsVO messageParms;
	private AbstractIBMMQProducer producer;
	public IBMMQClient(MQMessageParmsVO messageParms) {
		this.messageParms = messageParms;
		if(this.messageParms.isAsync()){
			producer = new IBMMQAsyQueueProducer();
		}else{
			producer = new IBMMQSynQueueProducer();
		}
		// The same parameters object is shared with the producer; a producer set later through
		// setProducer does not receive it.
		producer.setMqMessageParamsVO(messageParms);
	}
	
	@Override
	public IXmlMessageReceiver getReceiver() throws Exception {		
		// No receiver is provided; callers get null.
		return null;
	}
	
	@Override
	public IESBReturnMessage send(IESBAccessMessage request) throws Exception {
		 // Reads the transaction sequence for the log message, so a null request fails here.
		 logger.debug("MQ发送报文，交易流水号TransSeq=["+request.getTranSeq()+"],调用客户端以对象方式发送...");
		 
		 return getProducer().sendObject(request);
	}
	
	@Override
	public String sendXML(String xml) throws Exception {
		logger.debug("调用客户端以字符串发送...");
		return getProducer().sendXml(xml);
	}
	public void setProducer(AbstractIBMMQProducer producer) {
		this.producer = producer;
	}

	public AbstractIBMMQProducer getProducer() {
		return producer;
	}
}

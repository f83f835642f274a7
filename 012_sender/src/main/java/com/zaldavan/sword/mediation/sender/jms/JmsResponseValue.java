/*
 * Serializable result of a JMS send that holds the message ID the provider assigned to the sent
 * message; toString shows that ID.
 */
package com.zaldavan.sword.mediation.sender.jms;

/**
 * Jms 返回值
 * 
 * 
 */
public class JmsResponseValue implements IJmsResponse {

	private static final long serialVersionUID = -5764361017626569754L;
	
	private String jmsMessageID;

	/**
	 * 获取jms消息的本地引用ID
	 * 
	 * @return
	 */
	@Override
	public String getJmsMessageID() {
		return jmsMessageID;
	}

	public void setJmsMessageID(String messageID) {
		this.jmsMessageID = messageID;
	}
	@Override
	public String toString() {
		
		return "jmsMessageID = "+jmsMessageID;
	}
	

}

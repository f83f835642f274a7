package com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor;

/**
 * Creates a session that waits for the reply to the given message identity.
 */
public interface ISessionFactory {
	
	
	
	/**
	 * 创建会话
	 * @param messageIdentity  消息的唯一标识
	 * @return
	 * @throws Exception
	 */
	public Hessiansession createSession(String messageIdentity)throws Exception;

}

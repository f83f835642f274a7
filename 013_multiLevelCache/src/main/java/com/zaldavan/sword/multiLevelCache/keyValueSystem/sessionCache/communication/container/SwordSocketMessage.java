/*
 * Abstract serializable base for socket messages, carrying a message identifier used to match
 * responses to requests and the session identifier of the thread that made the request.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container;

import java.io.Serializable;

/**
 * 通信消息父类.
 */
public abstract class SwordSocketMessage implements Serializable {

	private static final long serialVersionUID = 1733390521765373872L;
	
	/**
	 * 消息属性 - 消息的标识符
	 */
	protected String messageId;

	/**
	 * 属性 - 执行请求的线程的会话标识符.
	 */
	protected String sessionId;

	/**
	 * 返回messageId的属性值.
	 * 
	 * @return 属性值：消息的标识符
	 */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * 返回执行请求的线程的会话标识符.
	 * 
	 * @return 返回执行请求的线程的会话标识符.
	 */
	public String getSessionId() {
		return sessionId;
	}
}

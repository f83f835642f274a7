/*
 * Unlike a request, a response gets no message id when it is built; the handler has to copy the
 * request's id through setMessageId before sending, since that id is what ties the response to its
 * request. The value and the exception both start as null.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container;

import com.zaldavan.sword.kernel.utils.SwordSessionUtils;

/**
 * 响应消息：以请求的消息标识对应请求，带返回值或处理时发生的异常及处理线程的会话标识.
 */
public class SwordSocketResponse extends SwordSocketMessage {

	private static final long serialVersionUID = -3529817262045176153L;

	/**
	 * 返回值
	 */
	private Object responseValue;

	/**
	 * 处理请求时发生的异常
	 */
	private Exception exception;

	public SwordSocketResponse() {
		this.sessionId = SwordSessionUtils.getSessionID();
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public Object getResponseValue() {
		return responseValue;
	}

	public void setResponseValue(Object responseValue) {
		this.responseValue = responseValue;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}

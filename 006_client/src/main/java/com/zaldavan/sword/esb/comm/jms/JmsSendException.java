/*
 * Checked exception for a failed JMS send, built only with a message and the underlying cause.
 */
package com.zaldavan.sword.esb.comm.jms;

/**
 * JMS 消息发送失败
 */
public class JmsSendException extends Exception {

	private static final long serialVersionUID = 1L;

	public JmsSendException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Checked exception for a failed JMS receive, built only with a message and the underlying cause.
 */
package com.zaldavan.sword.esb.comm.jms;

/**
 * JMS 消息接收失败
 */
public class JmsReceiveException extends Exception {

	private static final long serialVersionUID = 1L;

	public JmsReceiveException(String message, Throwable cause) {
		super(message, cause);
	}
}

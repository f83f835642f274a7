/*
 * Checked exception for a connection that could not be taken from the pool or rebuilt; it carries
 * either a message or the underlying cause.
 */
package com.zaldavan.sword.esb.comm.connpool;

/**
 * 连接池取得或重建连接失败
 */
public class ESBConnectionPoolException extends Exception {

	private static final long serialVersionUID = 1L;

	public ESBConnectionPoolException(String message) {
		super(message);
	}

	public ESBConnectionPoolException(Throwable cause) {
		super(cause);
	}
}

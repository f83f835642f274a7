/*
 * Checked exception for a synchronous call that got no reply in time. Both constructors leave url
 * null; only setUrl fills it in.
 */
package com.zaldavan.sword.esb.adapter.client.exception;

/**
 * 同步调用在超时时间内未收到应答
 */
public class ESBTimeoutException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 未应答的服务地址 */
	private String url;

	public ESBTimeoutException(String message) {
		super(message);
	}

	public ESBTimeoutException(Throwable cause) {
		super(cause);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * The constructor reads the session id from the thread that builds the request, so a request made
 * on a worker thread carries that thread's session, not the caller's. Service name, parameters and
 * the sync flag are set afterwards and start as null, null and false.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container;

import com.zaldavan.sword.kernel.utils.SwordSessionUtils;

import java.util.UUID;

/**
 * 请求消息：服务名、参数及是否同步调用，创建时生成消息标识并带上当前线程的会话标识.
 */
public class SwordSocketRequest extends SwordSocketMessage {

	private static final long serialVersionUID = 4205836217498305271L;

	/**
	 * 请求的服务名
	 */
	private String serviceName;

	/**
	 * 请求参数
	 */
	private Object[] parameter;

	/**
	 * 是否同步调用（同步调用时服务器返回响应）
	 */
	private boolean syncCall;

	public SwordSocketRequest() {
		this.messageId = UUID.randomUUID().toString();
		this.sessionId = SwordSessionUtils.getSessionID();
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Object[] getParameter() {
		return parameter;
	}

	public void setParameter(Object[] parameter) {
		this.parameter = parameter;
	}

	public boolean isSyncCall() {
		return syncCall;
	}

	public void setSyncCall(boolean syncCall) {
		this.syncCall = syncCall;
	}
}

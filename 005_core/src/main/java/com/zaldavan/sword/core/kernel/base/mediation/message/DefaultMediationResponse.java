/*
 * Holds the outcome of a mediated call: a session ID, the returned value, a call level and three
 * concurrent maps for system context, application context and temporary data. Each field is only
 * written through its setter and read back through the interface getters, with no computation or
 * validation. The getters return the stored map objects themselves, so every holder of one
 * response reads and changes the same maps.
 */
package com.zaldavan.sword.core.kernel.base.mediation.message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认的应答对象
 */
public class DefaultMediationResponse implements IMediationResponse {

	/**
	 * If instances are serialized, this fixed version is what lets a stream written earlier be
	 * read back; changing it breaks that.
	 */
	private static final long serialVersionUID = 3364711285208516823L;

	private String sessionID;
	private Object responseValue;
	/**
	 * Stays 0 until setCallLevel is called; the map and string fields stay null until set.
	 */
	private int callLevel;
	private ConcurrentHashMap<Object, Object> systemContext;
	private ConcurrentHashMap<Object, Object> applicationContext;
	private ConcurrentHashMap<Object, Object> tmpData;

	@Override
	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	@Override
	public Object getResponseValue() {
		return responseValue;
	}

	public void setResponseValue(Object responseValue) {
		this.responseValue = responseValue;
	}

	@Override
	public int getCallLevel() {
		return callLevel;
	}

	public void setCallLevel(int callLevel) {
		this.callLevel = callLevel;
	}

	@Override
	public ConcurrentHashMap<Object, Object> getSystemContext() {
		return systemContext;
	}

	public void setSystemContext(ConcurrentHashMap<Object, Object> systemContext) {
		this.systemContext = systemContext;
	}

	@Override
	public ConcurrentHashMap<Object, Object> getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(ConcurrentHashMap<Object, Object> applicationContext) {
		this.applicationContext = applicationContext;
	}

	@Override
	public ConcurrentHashMap<Object, Object> getTmpData() {
		return tmpData;
	}

	public void setTmpData(ConcurrentHashMap<Object, Object> tmpData) {
		this.tmpData = tmpData;
	}
}

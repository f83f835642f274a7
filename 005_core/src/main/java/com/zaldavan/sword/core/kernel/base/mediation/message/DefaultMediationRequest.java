/*
 * A mutable carrier for one service call: session, service name and arguments, calling user and
 * organization, call depth, three context maps and the server chain. Every getter returns the
 * stored reference itself, so callers who modify a returned array or map change this request.
 */
package com.zaldavan.sword.core.kernel.base.mediation.message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认的请求对象
 */
public class DefaultMediationRequest implements IMediationRequest {

	private static final long serialVersionUID = -2747418296157474519L;

	private String sessionID;
	private String serviceName;
	private Object[] serviceParam;
	private String userID;
	private String orgID;
	/**
	 * Plain int with no bounds check, so a new request starts at 0 until setCallLevel is called.
	 */
	private int callLevel;
	/**
	 * ConcurrentHashMap rejects null keys and values, so entries put into these contexts must be
	 * non-null. The fields themselves stay null until set.
	 */
	private ConcurrentHashMap<Object, Object> systemContext;
	private ConcurrentHashMap<Object, Object> applicationContext;
	private ConcurrentHashMap<Object, Object> tmpData;
	/**
	 * The array is stored as given, so the caller's array and this request share any changes.
	 */
	private String[] servers;
	//是否调用本地服务
	private boolean localService;

	@Override
	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@Override
	public Object[] getServiceParam() {
		return serviceParam;
	}

	public void setServiceParam(Object[] serviceParam) {
		this.serviceParam = serviceParam;
	}

	@Override
	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	public String getOrgID() {
		return orgID;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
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

	@Override
	public String[] getServers() {
		return servers;
	}

	public void setServers(String[] servers) {
		this.servers = servers;
	}

	/**
	 * This class has only a setter for the flag, and it defaults to false.
	 */
	public void setLocalService(boolean localService) {
		this.localService = localService;
	}
}

/*
 * A data holder for one web service call into the receiver, read and written by JAXB directly
 * through its fields rather than its accessors, so renaming a field changes the name JAXB uses for
 * it. Plain strings bind as text and servers as a repeated element, while the parameter array and
 * the three context maps pass through their own type adapters. The accessors only store and return
 * references.
 */
package com.zaldavan.sword.mediation.receiver.webservice;

import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;

import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 * webservice的请求对象. 服务参数和上下文通过json字符串的形式进行转换.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SwordWSRequest implements IMediationRequest {
	private String sessionID;
	private String serviceName;
	/**
	 * The whole array goes through SwordObjectJsonAdapter as one value, on the way in and on the
	 * way out.
	 */
	@XmlJavaTypeAdapter(SwordObjectJsonAdapter.class)
	private Object[] serviceParam;
	private String userID;
	private String orgID;
	/**
	 * The three context maps share SwordConcurrentHashMapJsonAdapter; being ConcurrentHashMap,
	 * none of them can hold a null key or value.
	 */
	@XmlJavaTypeAdapter(SwordConcurrentHashMapJsonAdapter.class)
	private ConcurrentHashMap<Object, Object> systemContext;
	@XmlJavaTypeAdapter(SwordConcurrentHashMapJsonAdapter.class)
	private ConcurrentHashMap<Object, Object> applicationContext;
	@XmlJavaTypeAdapter(SwordConcurrentHashMapJsonAdapter.class)
	private ConcurrentHashMap<Object, Object> tmpData;
	private String[] servers;
	
	public String getSessionID() {
		return sessionID;
	}
	
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this request.
	 */
	public Object[] getServiceParam() {
		return serviceParam;
	}
	
	public void setServiceParam(Object[] serviceParam) {
		this.serviceParam = serviceParam;
	}
	
	public String getUserID() {
		return userID;
	}
	
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public String getOrgID() {
		return orgID;
	}
	
	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}
	
	public ConcurrentHashMap<Object, Object> getSystemContext() {
		return systemContext;
	}
	
	public void setSystemContext(ConcurrentHashMap<Object, Object> systemContext) {
		this.systemContext = systemContext;
	}
	
	public ConcurrentHashMap<Object, Object> getApplicationContext() {
		return applicationContext;
	}
	
	public void setApplicationContext(ConcurrentHashMap<Object, Object> applicationContext) {
		this.applicationContext = applicationContext;
	}
	
	public ConcurrentHashMap<Object, Object> getTmpData() {
		return tmpData;
	}
	
	public void setTmpData(ConcurrentHashMap<Object, Object> tmpData) {
		this.tmpData = tmpData;
	}
	
	public String[] getServers() {
		return servers;
	}
	
	public void setServers(String[] servers) {
		this.servers = servers;
	}
}

/*
 * Data holder returned by the web service, using JAXB field access so that the adapter annotations
 * sit on the fields rather than on the getters. The response value and the three context maps each
 * pass through a JSON adapter and travel as strings, while sessionID is written as a plain string.
 * SwordFacadeWebService fills only responseValue, sessionID and systemContext.
 */
package com.zaldavan.sword.mediation.receiver.webservice;

import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;

import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 * webservice的应答对象. 非字符串的字段通过SwordResponseAdapter以json字符串的形式进行转换.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SwordWSResponse implements IMediationResponse {
	/**
	 * Encoded as JSON on the way out. On the way in it becomes a generic JSON type, not its
	 * original class.
	 */
	@XmlJavaTypeAdapter(SwordResponseAdapter.class)
	private Object responseValue;
	@XmlJavaTypeAdapter(SwordConcurrentHashMapJsonAdapter.class)
	private ConcurrentHashMap<Object, Object> systemContext;
	/**
	 * Starts as null, and SwordFacadeWebService never fills it.
	 */
	@XmlJavaTypeAdapter(SwordConcurrentHashMapJsonAdapter.class)
	private ConcurrentHashMap<Object, Object> tmpData = null;
	@XmlJavaTypeAdapter(SwordConcurrentHashMapJsonAdapter.class)
	private ConcurrentHashMap<Object, Object> applicationContext = null;
	/**
	 * Has no adapter, so it is written as an ordinary string element.
	 */
	private String sessionID;
	
	/**
	 * @return tmpData
	 */
	public ConcurrentHashMap<Object, Object> getTmpData() {
		return tmpData;
	}
	
	/**
	 * @param tmpData
	 *            要设置的 tmpData
	 */
	public void setTmpData(ConcurrentHashMap<Object, Object> tmpData) {
		this.tmpData = tmpData;
	}
	
	/**
	 * @return applicationContext
	 */
	public ConcurrentHashMap<Object, Object> getApplicationContext() {
		return applicationContext;
	}
	
	/**
	 * @param applicationContext
	 *            要设置的 applicationContext
	 */
	public void setApplicationContext(
			ConcurrentHashMap<Object, Object> applicationContext) {
		this.applicationContext = applicationContext;
	}
	
	/**
	 * @return responseValue
	 */
	public Object getResponseValue() {
		return responseValue;
	}
	
	/**
	 * @param o
	 *            要设置的 responseValue
	 */
	public void setResponseValue(Object o) {
		this.responseValue = o;
	}
	
	/**
	 * @return sessionID
	 */
	public String getSessionID() {
		return sessionID;
	}
	
	/**
	 * @param newSessionID
	 *            要设置的 sessionID
	 */
	public void setSessionID(String newSessionID) {
		this.sessionID = newSessionID;
	}
	
	/**
	 * @return systemContext
	 */
	public ConcurrentHashMap<Object, Object> getSystemContext() {
		return systemContext;
	}
	
	/**
	 * @param systemContext
	 *            要设置的 systemContext
	 */
	public void setSystemContext(
			ConcurrentHashMap<Object, Object> systemContext) {
		this.systemContext = systemContext;
	}
}

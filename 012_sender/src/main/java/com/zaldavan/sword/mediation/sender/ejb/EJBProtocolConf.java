/*
 * Holds the configuration of one EJB protocol: its ID, its type and a map of JNDI environment
 * entries that EJBMediationSession passes through EJBLocator to InitialContext.
 */
package com.zaldavan.sword.mediation.sender.ejb;

import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

public class EJBProtocolConf implements IProtocolConf{
	private String protocolID;
	private ProtocolType protocolType;
	/**
	 * getOtherConf returns this map itself, so the provider URL and context factory setters below
	 * write, under the standard Context keys, into the same entries the JNDI lookup reads.
	 */
	private Map<String, String> otherConf = new HashMap<String, String>();

	@Override
	public Map<String, String> getOtherConf() {
		return otherConf;
	}

	@Override
	public String getProtocolID() {
		return protocolID;
	}

	@Override
	public ProtocolType getProtocolType() {
		return protocolType;
	}

	public void setProtocolID(String protocolID) {
		this.protocolID = protocolID;
	}

	public void setProtocolType(ProtocolType protocolType) {
		this.protocolType = protocolType;
	}
	public String getProviderUrl(){
		return otherConf.get(Context.PROVIDER_URL);
	}
	public void setProviderUrl(String providerUrl){
		otherConf.put(Context.PROVIDER_URL, providerUrl);
	}
	public String getContextFactory(){
		return otherConf.get(Context.INITIAL_CONTEXT_FACTORY);
	}
	public void setContextFactory(String contextFactory){
		otherConf.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
	}
}

/*
 * Holds the settings for a JMS route: the JNDI names of the connection factory and the
 * destination, plus a map of JNDI environment entries. The provider URL and context factory live
 * in that map under the standard javax.naming.Context keys. The map from getOtherConf is therefore
 * the whole environment that JmsLocator hands to InitialContext.
 */
package com.zaldavan.sword.mediation.sender.jms;

import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

/**
 * Jms通信协议配置实现
 * 
 * 
 */
public class JmsProtocolConf implements IProtocolConf {

    private String protocolID;
    private ProtocolType protocolType;

    private String destinationJndi;

    private String connectionFactorJndi;

    /**
     * getOtherConf returns this map itself, so a caller that changes the returned map changes this
     * configuration.
     */
    private Map<String, String> otherConf = new HashMap<String, String>();

    @Override
    public Map<String, String> getOtherConf() {
        return this.otherConf;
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

    public String getProviderUrl() {
        return otherConf.get(Context.PROVIDER_URL);
    }

    public void setProviderUrl(String providerUrl) {
        // Stored in the map rather than a field, so it reaches the InitialContext environment
        // under Context.PROVIDER_URL.
        otherConf.put(Context.PROVIDER_URL, providerUrl);
    }

    public String getContextFactory() {
        return otherConf.get(Context.INITIAL_CONTEXT_FACTORY);
    }

    public void setContextFactory(String contextFactory) {
        // Stored under Context.INITIAL_CONTEXT_FACTORY for the same reason.
        otherConf.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
    }

    public String getDestinationJndi() {
        return destinationJndi;
    }

    public void setDestinationJndi(String destinationJndi) {
        this.destinationJndi = destinationJndi;
    }

    public String getConnectionFactorJndi() {
        return connectionFactorJndi;
    }

    public void setConnectionFactorJndi(String connectionFactorJndi) {
        this.connectionFactorJndi = connectionFactorJndi;
    }

    @Override
    public String toString() {
        return "protocolID = " + this.protocolID + "; destinationJndi = "
                + this.destinationJndi + ";  providerUrl = "
                + this.getProviderUrl();
    }

}

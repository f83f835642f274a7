/*
 * Holds one web-service provider's settings: a protocol ID, which the locator uses as its cache
 * key; the service interface class used to build the client proxy; and a string map of extra
 * settings in which the provider URL is kept under a fixed key.
 */
package com.zaldavan.sword.mediation.sender.webservice;

import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;

import java.util.HashMap;
import java.util.Map;

/**
 * WebService协议配置类<br>
 * 该类存储WebService服务提供者的信息
 */
public class WebServiceProtocolConf implements IProtocolConf {
  
  private String protocolID;
  
  private ProtocolType protocolType;
  
  private Class<?> serviceClass;
  
  private Map<String, String> otherConf = new HashMap<String, String>();
  
  private final static String PROVIDER_URL = "providerUrl";
  
  /**
   * 协议配置 providerUrl=http://ip:port/servicename
   */
  public Map<String, String> getOtherConf() {
    return otherConf;
  }
  
  public String getProtocolID() {
    return protocolID;
  }
  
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
    // Returns null until setProviderUrl runs or the key is put into the map; getOtherConf returns
    // this same map, so entries added there directly are read here too.
    return otherConf.get(PROVIDER_URL);
  }
  
  public void setProviderUrl(String providerUrl) {
    this.otherConf.put(PROVIDER_URL, providerUrl);
  }
  
  public Class<?> getServiceClass() {
    return serviceClass;
  }
  
  public void setServiceClass(Class<?> serviceClass) {
    this.serviceClass = serviceClass;
  }
  
}

/*
 * Process-wide singleton cache of CXF client proxy factories keyed by protocol ID. On a first
 * lookup for an ID, a factory is built from the configuration's service class and provider address
 * and stored. Later lookups return the stored factory until a reload replaces it. The cache holds
 * factories rather than clients, so each caller creates its own proxy from the shared factory.
 */
package com.zaldavan.sword.mediation.sender.webservice;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cxf.frontend.ClientProxyFactoryBean;
import org.apache.cxf.interceptor.InterceptorProvider;

/**
 * 负责WebService客户端代理类的缓存
 */
public class WebServiceLocator {
  
  private SwordLogUtils log = SwordLogUtils.getLogger(WebServiceLocator.class);
  
  /**
   * 该类实例
   */
  private static WebServiceLocator instance = new WebServiceLocator();
  
  /**
   * 返回该类实例
   */
  public static WebServiceLocator getInstance() {
    return instance;
  }
  
  /**
   * WebService客户端代理类实例缓存<br>
   * key为服务的协议ID;<br>
   * value为客户端代理
   */
  private Map<String, InterceptorProvider> cache = new ConcurrentHashMap<String, InterceptorProvider>();
  
  /**
   * 获取客户端代理类，如果没生成，重新生成
   * @param conf WebService协议配置
   * @return 客户端代理类
   * @throws SwordBaseCheckedException
   */
  public InterceptorProvider getInterceptorProvider(WebServiceProtocolConf conf)
      throws SwordBaseCheckedException {
    // A missing ID triggers a build; a null protocol ID makes ConcurrentHashMap throw
    // NullPointerException here.
    if (!cache.containsKey(conf.getProtocolID())) {
      log.info("没有找到" + conf.getProtocolID() + ",开始初始化！");
      reloadInterceptorProvider(conf);
    }
    log.info("缓存中获取：" + conf.getProtocolID());
    // Reads the map again instead of using the reload result, so it returns whatever factory is
    // stored for the ID at this moment.
    return cache.get(conf.getProtocolID());
  }
  
  /**
   * 重新生成客户端代理，并放入缓存中
   * @param conf WebService协议配置
   * @return 客户端代理类
   */
  public synchronized InterceptorProvider reloadInterceptorProvider(WebServiceProtocolConf conf) {
    ClientProxyFactoryBean clientFactory = new ClientProxyFactoryBean();
    clientFactory.setServiceClass(conf.getServiceClass());
    clientFactory.setAddress(conf.getProviderUrl());
    // Overwrites any entry with the same ID, so a changed address or service class takes effect
    // for every later lookup.
    cache.put(conf.getProtocolID(), clientFactory);
    return clientFactory;
  }
}

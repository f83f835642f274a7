/*
 * Creates JNDI InitialContext objects from a protocol's configuration map and caches them by
 * protocol type in one shared instance. getContext builds a context only the first time a protocol
 * type is seen. Later calls return the cached context and ignore the map they pass, until
 * reloadEJB replaces the entry.
 */
package com.zaldavan.sword.mediation.sender.jms;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;

/**
 * JMS上下文查询工具类，提供了根据协议标识查询/缓存JNDI上下文的功能
 * 
 * 
 */
public class JmsLocator {
	private static JmsLocator instance = new JmsLocator();

	public static JmsLocator getInstance() {
		return instance;
	}
	
	private JmsLocator(){
		
	}
	/**
	 * 获取一个InitContext
	 * 
	 * @param protocolType
	 *            协议类型标识
	 * @param configeter
	 *            协议配置参数集合
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public InitialContext getContext(String protocolType,
			Map<String, String> configeter) throws SwordBaseCheckedException {
		InitialContext cacheCtx = null;
		// Once a protocol type has a context, a changed configeter has no effect here; only
		// reloadEJB applies it.
		if (!cache.containsKey(protocolType)) {
			reloadEJB(protocolType, configeter);
		}
		cacheCtx = cache.get(protocolType);
		return cacheCtx;
	}

	/**
	 * 重新加载一个协议的EJB容器
	 * 
	 * @param protocolType
	 *            协议类型
	 * @param configeter
	 *            协议配置参数
	 * @throws SwordBaseCheckedException
	 */
	public synchronized void reloadEJB(String protocolType,
			Map<String, String> configeter) throws SwordBaseCheckedException {
		InitialContext ctx = findEjb(protocolType, configeter);
		cache.put(protocolType, ctx);
	}

	/**
	 * 根据协议配置参数创建InitialContext
	 * 
	 * @param protocolType
	 * @param configeter
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@SuppressWarnings("unchecked")
	private InitialContext findEjb(String protocolType,
			Map<String, String> configeter) throws SwordBaseCheckedException {
		// InitialContext takes its environment as a Hashtable, so the map is copied. A null key or
		// value throws NullPointerException at this line, which is outside the try, so it is not
		// wrapped.
		Hashtable hash = new Hashtable(configeter);
		InitialContext ctx = null;
		try {
			ctx = new InitialContext(hash);
		} catch (Exception e) {
			throw new SwordBaseCheckedException("初始化上下文时候发生错误:protocolID = "
					+ protocolType, e);
		}
		return ctx;
	}

	private Map<String, InitialContext> cache = new ConcurrentHashMap<String, InitialContext>();
}

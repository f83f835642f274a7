package com.zaldavan.sword.mediation.sender.ejb;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.mediation.sender.route.RouteManager;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;

/**
 * A singleton cache of EJB references looked up through JNDI, keyed by protocol ID.
 */
public class EJBLocator {
	private static EJBLocator instance = new EJBLocator();
	/**
	 * The small initial capacity and 0.2 load factor make the table resize early and keep few
	 * entries per bucket.
	 */
	private Map<String, Object> cache = new ConcurrentHashMap<String, Object>(5,0.2f);
	public static EJBLocator getInstance(){
		return instance;
	}
	private EJBLocator(){}

	//map为创建JNDI上下文所用的环境参数
	public Object getEJB(String protocolID, String ejbName, Map<String, String> map) throws SwordBaseCheckedException{
		Object obj = null;
		//如果配置了缓存，则尝试从缓存中获取组件
		if(cache == null || (obj = cache.get(protocolID)) == null){
			obj = reloadEJB(protocolID, ejbName, map);
		}
		return obj;
	};

	public Object reloadEJB(String protocolID, String ejbName, Map<String, String> map) throws SwordBaseCheckedException{
		Object obj = null;
		if(cache != null){
			Object stale = cache.get(protocolID);
			// Locks on the protocol configuration object, so lookups for different protocols do
			// not block each other. The entry is looked up again only if it is still the one seen
			// before the lock (none, or the stale proxy), so two threads do not both do a JNDI lookup.
			synchronized (RouteManager.getInstance().queryProtocolConf(protocolID)) {
				if((obj = cache.get(protocolID)) == stale){
					obj = findEjb(protocolID, ejbName, map);
					cache.put(protocolID, obj);
				}
			}
		}else{
			obj = findEjb(protocolID, ejbName, map);
		}
		return obj;
	}

	private Object findEjb(String protocolID, String ejbName, Map<String, String> map) throws SwordBaseCheckedException{
		// The map is copied into the Hashtable that InitialContext requires; a null map fails
		// here.
		Hashtable<String, String> props = new Hashtable<String, String>(map);
		InitialContext ctx = null;
		try {
			ctx = new InitialContext(props);
			return ctx.lookup(ejbName);
		} catch (Exception e) {
			throw new SwordBaseCheckedException("通过JNDI查找"+protocolID+"上部署的"+ejbName+"组件时发生错误",e);
		} finally{
			try {
				if(ctx!=null)
					ctx.close();
			} catch (Exception e) {
				throw new SwordBaseCheckedException("关闭JNDI上下文时发生错误",e);
			}
		}
	}
}

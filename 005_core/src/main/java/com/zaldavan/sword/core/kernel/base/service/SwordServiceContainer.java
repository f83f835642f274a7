/*
 * Holds one service's descriptor, lifecycle state, lazily built proxy and result cache.
 * getServiceProxy generates the proxy once under the instance lock, gives it the object from
 * createServiceObject and a logger, and marks the service ERROR if that fails. findCacheValue and
 * cacheValue build keys the same way and must stay in step: with the distributed cache a key is
 * the service name followed by the parameters. Without it, a method with no parameters keeps one
 * value in a field, and one with parameters uses a synchronized LRU map of soft references.
 */
package com.zaldavan.sword.core.kernel.base.service;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceInfo;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceProxyClassGenerator;
import com.zaldavan.sword.core.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.core.kernel.utils.SwordIoCUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.container.SwordLRUMap;
import com.zaldavan.sword.core.kernel.utils.container.SwordMultiKeyMap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务容器，封装了服务对象和服务状态
 */
public class SwordServiceContainer {

	//log
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordServiceContainer.class);
	
	/**
	 * 服务状态
	 */
	public static class LifeCycle{
		/**
		 * Byte codes kept in serviceState; isRunning is true only for RUNNING.
		 */
		public final static byte STARTING = 1;
		public final static byte RUNNING = 2;
		public final static byte SLEEP = 3;
		public final static byte STOP = 4;
		public final static byte ERROR = 5; 		//错误，服务代理创建失败
	}
	
	/**在哪个类空间加载的类*/
	public final String classLoaderName;
	
	/**服务描述信息*/
	public final SwordServiceInfo serviceInfo;
	
	//服务代理对象
	private volatile ISwordServiceProxy serviceProxy;
	
	/**服务所在方法的索引*/
	public final int serviceMethodIndex;
	
	/**服务状态*/
	public byte serviceState;
	
	/**是否处于运行状态*/
	public boolean isRunning;
	
	/**有参数方法的本地结果缓存，按参数多键值存放*/
	final private SwordMultiKeyMap<SoftReference<ISwordServiceValueCacheObject>> cache;
	
	/**无参数方法的本地缓存值*/
	private ISwordServiceValueCacheObject simpleCacheValue;
	
	//无参数方法只缓存一个值
	final boolean isSimpleCacheValue;
	
	public SwordServiceContainer(String classLoaderName, SwordServiceInfo serviceInfo,
			byte serviceState, int maxValueCacheSize) throws SwordBaseCheckedException {
		this.classLoaderName = classLoaderName;
		this.serviceInfo = serviceInfo;
		this.serviceState = serviceState;
		this.isRunning = serviceState == LifeCycle.RUNNING;
		this.serviceMethodIndex = serviceInfo.serviceMethodIndex;
		// A method with no parameters has only one possible result, so it needs no keyed map.
		this.isSimpleCacheValue = this.serviceInfo.methodParameterCount == 0;
		// The local map is built only when caching is enabled, the method takes parameters and the
		// distributed cache is off; otherwise cache stays null.
		if(this.serviceInfo.cacheValue && !isSimpleCacheValue){
			if(SwordComponentRef.serviceManager.isUseDistributedCache()){
				this.cache = null;
			}else{
				// Soft references let the garbage collector drop cached results under memory
				// pressure, which shows up as a cache miss.
				this.cache = new SwordLRUMap<SoftReference<ISwordServiceValueCacheObject>>(maxValueCacheSize).synchronizedMap();
			}
		}else{
			this.cache = null;
		}
	}

	/**
	 * 获得服务代理
	 * 
	 * @return
	 */
	public ISwordServiceProxy getServiceProxy() throws SwordBaseCheckedException{
		// This unsynchronized read relies on serviceProxy being assigned only after setService and
		// setLogger have run. The field is volatile, so another thread that sees the proxy also
		// sees it fully set up.
		if(this.serviceProxy != null) return this.serviceProxy;
		// Second check under the lock, so only one thread generates the proxy when several arrive
		// while it is still null.
		synchronized(this){
			if(this.serviceProxy == null){
				try {
					ISwordServiceProxy serviceProxy = SwordServiceProxyClassGenerator.generateCode(serviceInfo.serviceClass.getClassLoader(), serviceInfo);
					//默认使用单例模式，该处实现无锁的double-check机制，避免方法级锁带来的性能处理,只要该serviceInstance保证无状态即可。
					serviceProxy.setService(createServiceObject());
					serviceProxy.setLogger(this.serviceInfo.serviceClass);
					this.serviceProxy = serviceProxy;
				} catch (SwordBaseCheckedException e) {
					// The proxy stays null, so a later call tries to generate it again.
					serviceState = LifeCycle.ERROR;
					isRunning = false;
					throw e;
				}
			}
		}
		return this.serviceProxy;
	}
	
	/**
	 * 创建服务对象，组件对象既可以是单例模式创建，也可以每次重新创建。
	 * 
	 * @return
	 * @throws Exception
	 */
	private Object createServiceObject() throws SwordBaseCheckedException{
		Object service = null;
		if(serviceInfo.singleMode){
			// With IoC enabled, a missing bean is an error; there is no fallback to newInstance.
			if(SwordComponentRef.serviceManager.isUseIoC()){//如果用ioc机制。如果获取不到抛出异常
				//ioc容器中获取
				service = SwordIoCUtils.findBean(serviceInfo.serviceClass);
				if(service == null){
					Map<String, Object> infoParams = new HashMap<String, Object>();
					infoParams.put("p0", serviceInfo.serviceClass.getName());
					throw new SwordBaseCheckedException(2000010221, infoParams);
				}
			}else{//如果不用ioc机制，创建对象
				try {
					// Needs an accessible no-argument constructor; any Throwable is wrapped in the
					// checked exception with the class name as p0.
					service = serviceInfo.serviceClass.newInstance();
				} catch (Throwable e) {
					Map<String, Object> infoParams = new HashMap<String, Object>();
					infoParams.put("p0", serviceInfo.serviceClass.getName());
					throw new SwordBaseCheckedException(2000010222, infoParams, e);
				}
			}
		}
		return service;
	}
	
	/**
	 * 查找服务结果缓存,逐步提供对分布式缓存或LRU缓存的访问
	 * 
	 * @return
	 */
	public Object findCacheValue(String serviceName, Object[] parameters, SwordServiceInfo serviceInfo){
		ISwordServiceValueCacheObject obj = null;
		if(SwordComponentRef.serviceManager.isUseDistributedCache()){//分布式缓存
			Object[] keys = null;
			// A service with parameters ("s", [1, "a"]) gets the key ["s", 1, "a"]; one without
			// parameters gets just ["s"].
			if(isSimpleCacheValue){
				keys = new Object[]{ serviceName };
			}else{
				keys = new Object[parameters.length + 1];
				keys[0] = serviceName;
				System.arraycopy(parameters, 0, keys, 1, parameters.length);
			}
			obj = SwordCacheUtils.get(keys, ISwordServiceValueCacheObject.class);
		}else{//LRU缓存
			//简单处理无参数
			if(isSimpleCacheValue){//无参数的方法只有一个缓存值，通过isSimpleCacheValue判断
				obj = simpleCacheValue;
			}else{//有参数通过多键值获取
				// Keyed by the parameters alone, because this map belongs to a single service.
				SoftReference<ISwordServiceValueCacheObject> ref = cache.get(parameters);
				if(ref != null) obj = ref.get();
			}
		}
		if(obj != null){
			// A timeout of 0 means a cached value never expires. With a timeout of 5000 ms and a
			// value created at 1000, a read at 6000 hits (5000 <= 5000) and a read at 6001 returns
			// null.
			if(serviceInfo.valueCacheTimeout == 0){//不需要每次都判断是否超时，这样性能好一点
				return obj.getValueObject();
			}else{
				if(System.currentTimeMillis() - obj.getCreateTime() <= serviceInfo.valueCacheTimeout) {
					return obj.getValueObject();
				}else {
					return null;
				}
			}
		}else{
			return null;
		}
	}

	/**
	 * 服务结果缓存
	 */
	public void cacheValue(String serviceName, Object[] parameters, Object obj, SwordServiceInfo serviceInfo){
		// The wrapper records the creation time that findCacheValue compares against
		// valueCacheTimeout.
		ISwordServiceValueCacheObject serevice_obj= SwordComponentRef.serviceManager.createValueCacheObject(obj);
		if(SwordComponentRef.serviceManager.isUseDistributedCache()){//分布式缓存，由分布式缓存自己控制无效时间
			Object[] keys = null;
			if(isSimpleCacheValue){
				keys = new Object[]{ serviceName };
			}else{
				keys = new Object[parameters.length + 1];
				keys[0] = serviceName;
				System.arraycopy(parameters, 0, keys, 1, parameters.length);
			}
			if(serviceInfo.valueCacheTimeout > 0){
				// The millisecond timeout becomes whole seconds through integer division, so 1500
				// becomes 1.
				SwordCacheUtils.put(keys, serevice_obj, serviceInfo.valueCacheTimeout / 1000);
			}else{
				SwordCacheUtils.put(keys, serevice_obj);
			}
		}else{//本地cache，拦截器保证值的有效性
			//简单处理无参数
			if(isSimpleCacheValue){//无参数的方法只有一个缓存值，通过isSimpleCacheValue判断
				// Each new result replaces the single value cached for a method with no
				// parameters.
				this.simpleCacheValue = serevice_obj;
			}else{//有参数通过多键值获取
				cache.put(parameters, new SoftReference<ISwordServiceValueCacheObject>(serevice_obj));
			}
		}
	}
	
	/**
	 * 打印异常
	 * 
	 * @param e
	 */
	private void printError(SwordBaseCheckedException e) {
		// Errors are logged only in develop mode.
		if(SwordServerContext.isDevelopMode()) log.error(e);
	}

	/**
	 * 返回服务安全级别
	 * @return
	 */
	public Byte getSecurityLevel() {
		return serviceInfo.securityLevel;
	}
}

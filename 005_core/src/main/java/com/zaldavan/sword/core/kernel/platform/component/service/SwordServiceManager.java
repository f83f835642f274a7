/*
 * Registers, looks up and controls the services of a scanned application. The class scanner passes
 * each class that carries the ServiceContainer annotation to process, which builds one container
 * per published service name in temporary maps. scanClassEnd then merges those maps into the live
 * pools in the shared runtime info, under the write lock. The constructor reads every setting from
 * the "service" config element into the same runtime info. The lifecycle calls start,
 * platformStarted and stop, and the lookup, state-change and getter methods all read that info
 * while the application runs.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import com.zaldavan.sword.core.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.component.ISwordClassScannerEndListener;
import com.zaldavan.sword.core.kernel.base.component.ISwordClassScannerListener;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.ISwordServiceManager;
import com.zaldavan.sword.core.kernel.base.service.ISwordServiceValueCacheObject;
import com.zaldavan.sword.core.kernel.base.service.SwordServiceContainer;
import com.zaldavan.sword.core.kernel.base.service.async.analysiser.ISwordServiceCallCostAnalysiser;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceFilterManager;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.classloader.SwordClassLoader;
import com.zaldavan.sword.core.kernel.platform.component.classloader.SwordClassLoaderManager;
import com.zaldavan.sword.core.kernel.platform.component.config.SwordConfig;
import com.zaldavan.sword.core.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.core.kernel.platform.component.service.async.SwordAsyncServiceEngine;
import com.zaldavan.sword.core.kernel.platform.component.service.async.analysiser.SingleCostAnalysiser;
import com.zaldavan.sword.core.kernel.platform.component.utils.ClassUtils;
import com.zaldavan.sword.core.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordParallelComputingUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Element;

@ComponentManager
public class SwordServiceManager extends AbsSwordComponentManager implements ISwordServiceManager,ISwordClassScannerListener,ISwordClassScannerEndListener{
    /**
     * Also used by unRegisterService, which logs each service it removes.
     */
    private final SwordLogUtils log = SwordLogUtils.getLogger(SwordServiceManager.class);
    /**
     * One summary per scanned class, added even when the class yields no services.
     * getAllServiceSimpleInfo returns this list itself.
     */
    private List<SwordServiceContainerSimpleInfo> allServiceSimpleInfo=new ArrayList<SwordServiceContainerSimpleInfo>();
    /**
     * Holds the state that every method reads: config flags, limits, the live service pool, the
     * per-class container lists, the filter manager and the async engine.
     */
    private final SwordServiceManagerRuntimeInfo info=new SwordServiceManagerRuntimeInfo();
    /**
     * Guards the live pools in info: scanClassEnd writes under it. Readers take the read lock, but
     * findServiceContainerByServieName takes it only in hot-swap mode.
     */
    final ReadWriteLock lock=new ReentrantReadWriteLock();
    /**
     * Service name to container, filled during one scan pass. It is null outside a pass: process
     * creates it and scanClassEnd sets it back to null.
     */
    private Map<String,SwordServiceContainer> tempServicePool=null;
    /**
     * Class name to that class's containers for the current scan pass. It is created and cleared
     * together with tempServicePool.
     */
    private Map<String,List<SwordServiceContainer>> tempServiceContainerManager=null;
    
	/**
	 * Reads each optional attribute only when it is present and non-empty, so absent attributes
	 * keep the defaults in info. A non-numeric value in a numeric attribute fails here with
	 * NumberFormatException.
	 */
	public SwordServiceManager(SwordConfig config) throws SwordBaseCheckedException {
    	final Element element=config.getSwordConfigElementByName("service");
		if(element==null)
			throw new SwordBaseCheckedException(2000010083);
		// Proxies are built during scanning only when generate-type is exactly "startup". Any
		// other value, or no value, defers proxy building to the first call.
		if(element!=null && "startup".equals(element.attributeValue("generate-type"))){
			log.info("服务代理器生成编译模式:启动时");
			info.startupGenerateServiceProxyClass=true;
		}else{
			log.info("服务代理器生成编译模式:首次调用时");
			info.startupGenerateServiceProxyClass=false;
		}
		String singleMode=element.attributeValue("singleMode");
		if(singleMode!=null && !"".equals(singleMode)){
			this.info.singleMode=Boolean.parseBoolean(singleMode);
		}
		// Boolean.parseBoolean returns false for a missing attribute, so both server-wide checks
		// stay off unless they are set to "true".
		SwordServerContext.setCheckSerializable(Boolean.parseBoolean(element.attributeValue("checkSerializable")));
		if(SwordServerContext.isCheckSerializable())
			log.info("启动因远服务程路由不存在而转为本地调用的服务参数及返回值的序列化检查");
		SwordServerContext.setCheckNotThrowException(Boolean.parseBoolean(element.attributeValue("checkNotThrowException")));
		if(SwordServerContext.isCheckNotThrowException())
			log.info("启动服务调用过程中生成异常对象但未抛出的检查");
		final String maxServiceCallLevel=element.attributeValue("maxServiceCallLevel");
		if(maxServiceCallLevel!=null && !"".equals(maxServiceCallLevel)){
			this.info.maxServiceCallLevel=Integer.parseInt(maxServiceCallLevel);
		}
		final String maxServerCallLevel=element.attributeValue("maxServerCallLevel");
		if(maxServerCallLevel!=null && !"".equals(maxServerCallLevel)){
			this.info.maxServerCallLevel=Integer.parseInt(maxServerCallLevel);
		}
		//并发
		String asyncServiceParallel=null;
		// The engine object always exists, so stop and isParallelServiceMode can use it even when
		// it was never started.
		info.asyncServiceEngine=new SwordAsyncServiceEngine();
		if(element!=null && (asyncServiceParallel=element.attributeValue("asyncServiceParallel"))!=null && !"".equals(asyncServiceParallel)){
			int i=Integer.parseInt(asyncServiceParallel);
			// With zero or a negative value, or no attribute, the engine is not started.
			// maxASyncService and the cost analyser are then left unset, and canASyncCall always
			// answers false.
			if(i>0){
			    info.asyncServiceEngine.startEngine(i);
				asyncServiceParallel=element.attributeValue("maxASyncService");
				if(asyncServiceParallel!=null && !"".equals(asyncServiceParallel)){
					this.info.maxASyncService=Integer.parseInt(asyncServiceParallel);
				}
				info.serviceCostAnalysiser=new SingleCostAnalysiser();
			}
		}
		final String forcedCacheResult=element.attributeValue("forcedCacheResult");
		if(forcedCacheResult!=null && !"".equals(forcedCacheResult)){
			this.info.forcedCacheResult=Boolean.parseBoolean(forcedCacheResult);
		}
		final String useDistributedCache=element.attributeValue("useDistributedCache");
		if(useDistributedCache!=null && !"".equals(useDistributedCache)){
			info.useDistributedCache=Boolean.parseBoolean(useDistributedCache);
		}
		
		final String valueCacheTimeout=element.attributeValue("valueCacheTimeout");
		if(valueCacheTimeout!=null && !"".equals(valueCacheTimeout)){
			info.valueCacheTimeout=Integer.parseInt(valueCacheTimeout);
			// A negative timeout is clamped to 0. For example, "-5" is stored as 0.
			if(info.valueCacheTimeout<0) {
				info.valueCacheTimeout=0;
			}
		}
		final String valueCacheSize=element.attributeValue("valueCacheSize");
		if(valueCacheSize!=null && !"".equals(valueCacheSize)){
			info.valueCacheSize=Integer.parseInt(valueCacheSize);
		}else {
		    // Without the attribute, the size is 30. Every container built in
		    // scanServiceClassMethod is created with this size.
		    info.valueCacheSize=30;
		}
		//IoC(依赖注入)
		final String useIoC=element.attributeValue("useIoC");
		if(useIoC!=null && !"".equals(useIoC)){
			info.useIoC=Boolean.parseBoolean(useIoC);
		}
		final String initFilterManager=element.attributeValue("initFilterManager");
        if(initFilterManager!=null && !"".equals(initFilterManager)){
            info.initFilterManager=Boolean.parseBoolean(initFilterManager);
        }
		// 模拟服务优先
		final String simulation = element.attributeValue("simulation");
		if (simulation != null && !"".equals(simulation)) {
			info.simulation = Boolean.parseBoolean(simulation);
		}
		log.info(info.simulation ? "模拟服务优先模式" : "正式服务优先模式");
		// The filter elements are kept in info until platformStarted clears them. The filter
		// manager is built from them here.
		info.serviceFilterConfig=element.elements("filter");
		info.filterManager=new SwordServiceFilterManager(info.serviceFilterConfig);
		// 注册服务管理器引用
		SwordComponentRef.serviceManager = this;
	}
	
    /**
     * Makes the class scanner deliver only classes that carry the ServiceContainer annotation to
     * process. The parameter map is ignored.
     */
    public java.lang.Class<ServiceContainer> registerAnnotation(Map<String,String> parameter) {
		return ServiceContainer.class;
	}
	
	/**
	 * Abstract classes are skipped, so their inherited service methods are published only through
	 * concrete subclasses.
	 */
	public void process(Class<?> serviceClass) throws Exception {
		if(ClassUtils.isAbstract(serviceClass))
			return;
		// The temporary maps are created lazily with a double check under this object's monitor.
		// After scanClassEnd nulls them, the first class of a later scan pass gets fresh maps.
		if(tempServicePool==null || tempServiceContainerManager==null){
			synchronized (this) {
				if(tempServicePool==null || tempServiceContainerManager==null){
					tempServicePool=new ConcurrentHashMap<String, SwordServiceContainer>();
					tempServiceContainerManager=new ConcurrentHashMap<String, List<SwordServiceContainer>>();
				}
			}
		}
		//扫描
		final List<SwordServiceContainer> containers=scanServiceClass(serviceClass);
		// Proxies are built eagerly only in startup mode and only without IoC.
		if(info.startupGenerateServiceProxyClass && !info.useIoC){
			try {
				for(SwordServiceContainer container:containers){
					//生成服务代理器
					container.getServiceProxy();
				}
			} catch (SwordBaseCheckedException e) {
				// When one proxy fails, every container of this class is marked 5 ("proxy
				// generation error") before the exception is rethrown. The containers stay in the
				// temporary pool, and lookups then report that error.
				updateServiceState(containers,(byte)5);
				throw e;
			}
		}
	}
	
	/**
	 * Works out the container path from the annotation, scans the public methods that carry the
	 * Service annotation into containers, records a summary and stores the containers under the
	 * class name.
	 */
	private List<SwordServiceContainer> scanServiceClass(Class<?> serviceClass) throws Exception{
		final List<SwordServiceContainer> containers= new ArrayList<SwordServiceContainer>();
		int serviceMethodIndex=0,serviceMethodCount=0;
		final ServiceContainer classAnnotation=serviceClass.getAnnotation(ServiceContainer.class);
		if(!"".equals(classAnnotation.deprecated())){
			log.warn("警告：",classAnnotation.deprecated());
		}
		//获取服务容器名称
		String serviceContainerName=serviceClass.getName();
		String serviceContainerAnnotationValue=classAnnotation.value().trim();
		// Examples of the container name: a value of "/" stays "/". A value of "/order/" is
		// trimmed to "order" and becomes "/order/". An empty value uses the class name, giving
		// "/com.a.Foo/". Service names are appended directly, so "/order/" plus "create" gives
		// "/order/create".
		if("/".equals(serviceContainerAnnotationValue))
			serviceContainerName=serviceContainerAnnotationValue;
		else{
			if(!"".equals(serviceContainerAnnotationValue)){
				if(serviceContainerAnnotationValue.startsWith("/"))
					serviceContainerAnnotationValue=serviceContainerAnnotationValue.substring(1);
				if(serviceContainerAnnotationValue.endsWith("/"))
					serviceContainerAnnotationValue=serviceContainerAnnotationValue.substring(0, serviceContainerAnnotationValue.length()-1);
				serviceContainerName=serviceContainerAnnotationValue;
			}
			serviceContainerName=new StringBuilder("/").append(serviceContainerName).append("/").toString();
		}
		log.debug("开始扫描服务容器类{}", serviceClass.getName());
		// 扫描子类
		Method[] methods=null;
		try{
			// When the superclass is abstract, getMethods also returns inherited public methods,
			// so services defined in the abstract parent are published under this class. Otherwise
			// only methods declared here are scanned.
			if(ClassUtils.isAbstract(serviceClass.getSuperclass())){
				//父类为抽象类时包含继承的public方法
				methods=serviceClass.getMethods();
			}else{
				methods=serviceClass.getDeclaredMethods();
			}
		}catch(Throwable ex){
			//扫描{0}类中服务时异常:{1}
			final Map<String,Object> infoParams=new HashMap<String, Object>();
			infoParams.put("p0", serviceClass.getName());
			infoParams.put("p1", ex.getMessage());
			// Reflection failures, including linkage errors caught as Throwable, are wrapped in a
			// checked exception that carries the class name.
			throw new SwordBaseCheckedException(2000010084,infoParams,ex);
		}
		for(final Method method:methods){
			final Service methodAnnotation=method.getAnnotation(Service.class);
			if(methodAnnotation != null){
				// A non-public annotated method is only logged and skipped. It does not count
				// toward the method limit.
				if(!ClassUtils.isPublic(method.getModifiers())){
					//SM-00026:类{0}的{1}服务不是public方法
					log.warn("SM-00026:类",method.getDeclaringClass().getName(),"的",method.getName(),"服务不是public方法");
				}else{
					final List<SwordServiceContainer> container=scanServiceClassMethod(serviceClass, serviceContainerName, method, methodAnnotation, serviceMethodIndex);
					if(container!=null && !container.isEmpty()){
						// Only methods that produced at least one container are counted. The error
						// is thrown when the count reaches 256, so a class may hold at most 255
						// such methods.
						serviceMethodCount++;
						if(serviceMethodCount>=256){
							//{0}类中服务方法数量超过上限
							final Map<String,Object> infoParams=new HashMap<String, Object>();
							infoParams.put("p0", serviceClass.getName());
							throw new SwordBaseCheckedException(2000010085,infoParams);
						}
						// The index advances by the number of names a method publishes. For
						// example, a method named "a,b" at index 3 takes indexes 3 and 4, and the
						// next method starts at 5.
						serviceMethodIndex+=container.size();
						containers.addAll(container);
					}
				}
			}
		}
		final SwordServiceContainerSimpleInfo containerSimpleInfo=new SwordServiceContainerSimpleInfo();
		containerSimpleInfo.setName(serviceContainerName);
		containerSimpleInfo.setMemo(classAnnotation.memo());
		for(SwordServiceContainer container:containers){
			containerSimpleInfo.addServcieInfo(container.serviceInfo.serviceName, container.serviceInfo.memo);
		}
		allServiceSimpleInfo.add(containerSimpleInfo);
		if(!containers.isEmpty()){
		    // Classes without services are left out of the per-class map, so
		    // findServiceContainersByContainerName throws for them.
		    tempServiceContainerManager.put(serviceClass.getName(), containers);
		}
		return containers;
	}
	
	/**
	 * Builds one container for each comma-separated name in the annotation, falling back to the
	 * method name. Returns only the containers that checkService allowed, each set to state 2.
	 */
	private List<SwordServiceContainer> scanServiceClassMethod(Class<?> serviceClass,String serviceContainerName,Method method,Service methodAnnotation,int serviceMethodIndex)throws Exception{
		final String classLoaderName= (serviceClass.getClassLoader() instanceof SwordClassLoader) ? ((SwordClassLoader)serviceClass.getClassLoader()).getName() : null;
		//是否模拟服务
		boolean simulation=methodAnnotation.simulation();
		final List<SwordServiceContainer> containers = new ArrayList<SwordServiceContainer>();
		String shortServiceNames=method.getName();//多个服务名称用","分隔
		// The emptiness test uses the trimmed value, but the split uses the raw value. Spaces
		// around names are therefore kept in the service name.
		if(!"".equals(methodAnnotation.value().trim()))
			shortServiceNames=methodAnnotation.value();
		for(String shortServiceName:shortServiceNames.split(",")){
			boolean single = true;
			// A single value of 0 takes the manager-wide singleMode, 1 forces single, and any
			// other value turns it off.
			switch (methodAnnotation.single()) {
				case 0:
					single = info.singleMode;
					break;
				case 1:
					single = true;
					break;
				default:
					single = false;
					break;
			}
			// The index is post-incremented, so each name of one method gets the next consecutive
			// index, starting from the value passed in.
			final SwordServiceInfo serviceInfo=new SwordServiceInfo(new StringBuilder(serviceContainerName).append(shortServiceName).toString(),serviceClass,method,methodAnnotation,serviceMethodIndex++,info.forcedCacheResult,single,simulation);
			final SwordServiceContainer container=new SwordServiceContainer(classLoaderName, serviceInfo,(byte)1,info.valueCacheSize);
			if(!checkService(serviceInfo)){
				// 首次注册的服务名称计入版本号
				if(!tempServicePool.containsKey(serviceInfo.serviceName)){
					synchronized (this) {
						info.version+=System.identityHashCode(serviceInfo.serviceName);
					}
				}
				tempServicePool.put(serviceInfo.serviceName, container);
				// A service with a non-empty version is also published under its short name. That
				// alias is not replaced when the short-name slot holds a service whose full name
				// equals its short name, that is a service registered under that exact name.
				if(!"".equals(serviceInfo.version)){
					final SwordServiceContainer otherContainer=tempServicePool.get(serviceInfo.serviceShortName);
					if(otherContainer==null || !otherContainer.serviceInfo.serviceName.equals(otherContainer.serviceInfo.serviceShortName)){
						if(otherContainer == null)
							tempServicePool.put(serviceInfo.serviceShortName, container);
						else{
							// 比较版本
							if(serviceInfo.version.equals(otherContainer.serviceInfo.version)){
								tempServicePool.put(serviceInfo.serviceShortName, container);
							}else{
								// 用version较大的服务替代
								if(serviceInfo.version.compareToIgnoreCase(otherContainer.serviceInfo.version)>0){								
									tempServicePool.put(serviceInfo.serviceShortName, container);
								}
							}
						}
					}
				}
				// State 2 marks the container as available. Containers that checkService skipped
				// are neither put in the pool nor returned.
				container.serviceState=2;
				containers.add(container);
			}
		}
		return containers;
	}
	
	/**
	 * 检查服务是否已存在，若存在则进行检查
	 * @param serviceInfo
	 * @return true表示不注册该服务
	 * @throws Exception 
	 */
	private boolean checkService(SwordServiceInfo serviceInfo) throws Exception{
		// Returns true to skip the new service. Re-registering an equal SwordServiceInfo counts as
		// no conflict and simply replaces the pool entry.
		final Class<?> serviceClass=serviceInfo.serviceClass;
		final SwordServiceContainer serviceContainer=tempServicePool.get(serviceInfo.serviceName);
		if(serviceContainer!=null && !serviceContainer.serviceInfo.equals(serviceInfo)){//完全相同的服务重复注册不视为重复服务
			// In simulation-first mode, a simulated service replaces whatever is loaded, with a
			// warning. A real service is skipped when a simulated one is already loaded.
			if(info.simulation){// 当前为模拟优先
				if(serviceInfo.simulation) {// 当前为模拟服务
					if(serviceContainer.serviceInfo.simulation) {// 已加载服务为模拟服务
						log.warn("警告：类",serviceInfo.serviceClassName,"内的模拟服务",serviceInfo.serviceName,"被",serviceClass.getName(),"类的",serviceInfo.serviceName,"模拟服务重新注册");
					}else {// 已加载服务为正式服务
						log.warn("警告：类",serviceInfo.serviceClassName,"内的服务",serviceInfo.serviceName,"被",serviceClass.getName(),"类的",serviceInfo.serviceName,"模拟服务重新注册");
					}
				}else {// 当前为正式服务
					if(serviceContainer.serviceInfo.simulation) {// 已加载服务为模拟服务，则不注册正式服务
						return true;
					}
					log.warn("警告：类",serviceInfo.serviceClassName,"内的服务",serviceInfo.serviceName,"被",serviceClass.getName(),"类的",serviceInfo.serviceName,"服务重新注册");
				}
			}else { // 当前为正式服务优先
				if(serviceInfo.simulation) {// 当前为模拟服务
					if(!serviceContainer.serviceInfo.simulation) {// 已加载为正式服务，则不注册模拟服务
						return true;
					}
					log.warn("警告：类",serviceInfo.serviceClassName,"内的模拟服务",serviceInfo.serviceName,"被",serviceClass.getName(),"类的",serviceInfo.serviceName,"模拟服务重新注册");
				}else {// 当前为正式服务
					if(serviceContainer.serviceInfo.simulation) {// 已加载的服务为模拟服务，则覆盖
						return false;
					}
					log.warn("警告：类",serviceInfo.serviceClassName,"内的服务",serviceInfo.serviceName,"被",serviceClass.getName(),"类的",serviceInfo.serviceName,"服务重新注册");
				}
			}
			// Every remaining conflict, meaning the two warned replacement cases in either mode,
			// ends here after its warning. The exception aborts the whole class scan.
			throw new Exception();
		}
		log.info(new StringBuilder("在").append(serviceInfo.serviceClassName).append("类中发现").append(serviceInfo.serviceName).append("服务，参数个数:").append(serviceInfo.methodParameters.length).append("，").append(serviceInfo.autoShare?"可自动共享":"不可自动共享").toString());
		return false;
	}
	
    /**
     * Moves state from 1 to 2. The service-call restrictions are loaded only in develop mode, and
     * then the manager is registered as an MBean named "ServiceManager".
     */
    public synchronized void start(Map<String,String> parameter) throws SwordBaseCheckedException {
		state = 1;
		if(SwordServerContext.isDevelopMode()){//仅开发模式才进行服务调用限制检查
			loadServiceCallCheckInfo();
		}
		SwordPlatformMXBeanManager.registerMBean(null, "ServiceManager",this);
		state = 2; //启动完成
	}
    
	private void loadServiceCallCheckInfo() throws SwordBaseCheckedException{
		// A missing develop-security-check.xml means no restrictions and is not an error.
		final Document doc=SwordFileUtils.getConfigXmlDoc("develop-security-check.xml",false);
		if(doc==null)
			return;
		final Element rootElement=doc.getRootElement();
		final List<Element> checkInfo=rootElement.elements();
		// Each child element of the root adds one pair of regular expressions: the allowed callers
		// (source) and the allowed targets (perimit-destination).
		for(Element info:checkInfo){
			String sourceClassAndName=info.attributeValue("source");
			String destinationClassAndServiceName=info.attributeValue("perimit-destination");
			SwordServerContext.getServicecallcheckinfo().add(new SwordServiceCallSecurityInfo(Pattern.compile(sourceClassAndName), Pattern.compile(destinationClassAndServiceName)));
		}
	}
    
	/**
	 * Ends a scan pass. If no service was found, the temporary maps are kept and nothing is
	 * merged.
	 */
	public void scanClassEnd() throws SwordBaseCheckedException {
		if(tempServicePool==null || tempServicePool.isEmpty())
			return;
		try{
		    // Existing entries with the same keys are overwritten by the new pass, which lets a
		    // rescanned class replace its services.
		    lock.writeLock().lock();
			info.servicePool.putAll(tempServicePool);	
			info.serviceContainerManager.putAll(tempServiceContainerManager);
		}finally{
			// The cleanup runs in finally, so the temporary maps are reset and unregistration
			// still happens when a merge fails. This all happens before the write lock is
			// released.
			tempServicePool=null;
			tempServiceContainerManager=null;
			unRegisterService();
			lock.writeLock().unlock();
		}	
	}

	/**
	 * The filter config is dropped after startup because only the filter manager built in the
	 * constructor is used from now on.
	 */
	public void platformStarted() throws SwordBaseCheckedException {
		info.serviceFilterConfig.clear();
		info.serviceFilterConfig=null;
		// 最大调用深度检查
		if(info.maxServiceCallLevel>0){
			log.info("启动服务调用最大深度检查器");				
			final SwordServiceCallLevelChecker callCountFilter=new SwordServiceCallLevelChecker();			
			// The same checker is registered at position 0 of the before, after and exception
			// chains. It sees every call, including calls that throw.
			info.filterManager.registerBeforeFilter(callCountFilter, 0);
			info.filterManager.registerAfterFilter(callCountFilter, 0);
			info.filterManager.registerExceptionFilter(callCountFilter, 0);
		}
		// With no filters of any kind and initFilterManager false, the manager becomes null.
		// getServiceFilterManager can then return null.
		if (info.filterManager.getAllBeforeFilter() == null && info.filterManager.getAllAfterFilter() == null && info.filterManager.getAllExceptionFilter() == null
		        && !info.initFilterManager) {
			info.filterManager=null;
		}
	}

	public void stop() throws SwordBaseCheckedException {		
	    // Stops the async engine with false as its flag, then sets state 3.
	    info.asyncServiceEngine.stopEngine(false);
		state = 3; //服务停止
	}

	public void reload() throws SwordBaseCheckedException {		
	}
	
	public void startService(String serviceName) throws SwordBaseCheckedException {
		// read from the pool: the lookup refuses a stopped service
		final SwordServiceContainer serviceContainer=info.servicePool.get(serviceName);
		// This is used for services that were not found. A stopped (4) or sleeping (3) service
		// found here is set back to 2.
		if(serviceContainer==null){
			//服务{0}不存在
			final Map<String,Object> infoParams=new HashMap<String, Object>();
			infoParams.put("p0", serviceName);
			throw new SwordBaseCheckedException(2000010086,infoParams);
		}
		serviceContainer.serviceState=2;
	}

	public void stopService(String serviceName) throws SwordBaseCheckedException {
		// Uses the checked lookup. A service that is already stopped, or whose proxy failed (5),
		// makes this throw instead of changing its state.
		final SwordServiceContainer serviceContainer=findServiceContainerByServieName(serviceName);
		if(serviceContainer==null){
			//服务{0}不存在
			final Map<String,Object> infoParams=new HashMap<String, Object>();
			infoParams.put("p0", serviceName);
			throw new SwordBaseCheckedException(2000010086,infoParams);
		}
		// State 4 makes every later checked lookup fail with "service stopped". Only startService
		// can undo it.
		serviceContainer.serviceState=4;
	}

	public void sleepService(String serviceName) throws SwordBaseCheckedException {
		final SwordServiceContainer serviceContainer=findServiceContainerByServieName(serviceName);
		if(serviceContainer==null){
			//服务{0}不存在
			final Map<String,Object> infoParams=new HashMap<String, Object>();
			infoParams.put("p0", serviceName);
			throw new SwordBaseCheckedException(2000010086,infoParams);
		}
		// State 3 is not rejected by findServiceContainerByServieName, so a sleeping service is
		// still returned by lookups.
		serviceContainer.serviceState=3;
	}

	public void weakupService(String serviceName) throws SwordBaseCheckedException {
		// read from the pool: the lookup refuses a stopped service
		final SwordServiceContainer serviceContainer=info.servicePool.get(serviceName);
		if(serviceContainer==null){
			//服务{0}不存在
			final Map<String,Object> infoParams=new HashMap<String, Object>();
			infoParams.put("p0", serviceName);
			throw new SwordBaseCheckedException(2000010086,infoParams);
		}
		// Same effect as startService: the container goes back to state 2.
		serviceContainer.serviceState=2;
	}
	
	private void updateServiceState(List<SwordServiceContainer> containers,byte state){
		for(SwordServiceContainer container:containers){
			container.serviceState=state;
		}
	}
	
	/**
	 * Returns null for an unknown name. For a container whose isRunning flag is false, it throws
	 * when the state is 4 (stopped), 5 (proxy error) or 1 (not loaded). Any other state, such as
	 * 3, is returned.
	 */
	public SwordServiceContainer findServiceContainerByServieName(String serviceName) throws SwordBaseCheckedException {
		SwordServiceContainer serviceContainer=null;
		// Outside hot-swap mode the pool is read without the lock, so a concurrent scanClassEnd
		// merge is not waited for.
		if(SwordServerContext.isInHotSwapMode()){//热插拔模式需进行读锁定
			final Lock readLock=lock.readLock();
			try{
				readLock.lock();
				serviceContainer=info.servicePool.get(serviceName);
			}finally{
				readLock.unlock();
			}
		}else{
			serviceContainer=info.servicePool.get(serviceName);
		}
		if(serviceContainer==null)
			return null;
		if(!serviceContainer.isRunning){
			if(4==serviceContainer.serviceState){
				//服务已停止
				final Map<String,Object> infoParams=new HashMap<String, Object>();
				infoParams.put("p0", serviceName);
				throw new SwordBaseCheckedException(2000010087,infoParams);
			}else if(5==serviceContainer.serviceState){
				//服务代理器生成出错
				final Map<String,Object> infoParams=new HashMap<String, Object>();
				infoParams.put("p0", serviceName);
				throw new SwordBaseCheckedException(2000010088,infoParams);				
			}else if(1==serviceContainer.serviceState){
				//服务未加载
				final Map<String,Object> infoParams=new HashMap<String, Object>();
				infoParams.put("p0", serviceName);
				throw new SwordBaseCheckedException(2000010089,infoParams);
			}
		}
		return serviceContainer;
	}

	public List<SwordServiceContainer> findServiceContainersByContainerName(String serviceContainerName) throws SwordBaseCheckedException {
		// The key is the Java class name, as stored by scanServiceClass, not the "/path/"
		// container name.
		final List<SwordServiceContainer> serviceContainers=info.serviceContainerManager.get(serviceContainerName);
		if(serviceContainers==null || serviceContainers.isEmpty()){
			//服务容器{0}不存在
			final Map<String,Object> infoParams=new HashMap<String, Object>();
			infoParams.put("p0", serviceContainerName);
			throw new SwordBaseCheckedException(2000010090,infoParams);
		}
		return serviceContainers;
	}
	
    public String findServiceClass(String serviceName) throws SwordBaseCheckedException {
		final SwordServiceContainer serviceContainer=findServiceContainerByServieName(serviceName);
		// findServiceContainerByServieName may already have thrown for stopped, failed or unloaded
		// services, so null here means only that the name is unknown.
		if(serviceContainer != null)
			return serviceContainer.serviceInfo.serviceClassName;
		return null;
	}
    
    /**
     * Checks only the key, ignoring the service state. Versioned services also answer true for
     * their short name.
     */
    public boolean existsService(String serviceName){
		return info.servicePool.containsKey(serviceName);
	}	
	
	public SwordAsyncServiceEngine  getAsyncServiceEngine() {
		return info.asyncServiceEngine;
	}
	
	@Deprecated
	public Collection<SwordServiceContainer>  getAllService() {
		try{
		    lock.readLock().lock();
		    // Snapshots the values under the read lock. A versioned service appears twice when it
		    // is also stored under its short-name alias.
		    final List<SwordServiceContainer> allService=new ArrayList<SwordServiceContainer>(info.servicePool.size());
		    allService.addAll(info.servicePool.values());
		    return allService;
		}finally{
			lock.readLock().unlock();
		}
	}

	public List<SwordServiceInfo> getAllServiceInfo() {
		try{
			lock.readLock().lock();
		    // Builds its list the same way as getAllService, so alias keys also give duplicate
		    // entries here.
		    final List<SwordServiceInfo> allService=new ArrayList<SwordServiceInfo>(info.servicePool.size());
		    for(SwordServiceContainer container:info.servicePool.values())
		    	allService.add(container.serviceInfo);
		    return allService;
		}finally{
			lock.readLock().unlock();
		}
	}

	public boolean isParallelServiceMode() {
		// True only when the constructor started the engine and it is still running.
		return info.asyncServiceEngine.isRunning();
	}

	public int getMaxASyncService() {
		return info.maxASyncService;
	}

	public void setMaxASyncService(int maxASyncService) {
		// Changes only the stored limit. The engine is not started or resized.
		info.maxASyncService=maxASyncService;
	}

	public int getServiceCount() {
		// Counts keys, which include the short-name aliases of versioned services.
		return info.servicePool.size();
	}

	public int getMaxServiceCallLevel() {
		return info.maxServiceCallLevel;
	}
	
	public int getMaxServerCallLevel() {
		return info.maxServerCallLevel;
	}

	public void setMaxServiceCallLevel(int maxServiceCallLevel) {
		info.maxServiceCallLevel=maxServiceCallLevel;
	}

	public ISwordServiceFilterManager getServiceFilterManager() {
		// May be null after platformStarted, as described there.
		return info.filterManager;
	}
	
	public long getVersion() {
		// The sum of identity hash codes of the names first seen during scanning. It changes
		// whenever new names are registered.
		return info.version;
	}
	
	/**
	 * Runs inside scanClassEnd while the write lock is held. The names are collected first and
	 * removed afterwards, so the pool is not changed during the loop over its values.
	 */
	private void unRegisterService(){
		List<String> serviceNames=new LinkedList<String>();
		for(SwordServiceContainer container:info.servicePool.values()){
			// The class loader manager decides which loaders are marked for unregistration. The
			// matching entries are removed by their full service name.
			if(SwordClassLoaderManager.isUnRegisterClassLoader(container.serviceInfo.serviceClass.getClassLoader())){
				serviceNames.add(container.serviceInfo.serviceName);
			}
		}
		if(!serviceNames.isEmpty()){
			for(String serviceName:serviceNames){
				info.servicePool.remove(serviceName);
				log.warn(new StringBuilder("服务").append(serviceName).append("被成功注销").toString());
			}
		}
	}

	public ISwordServiceCallCostAnalysiser getServiceCallCostAnalysiser() {
		// Null unless the async engine was started in the constructor.
		return info.serviceCostAnalysiser;
	}

	/**
	 * The checked lookup may throw for a stopped or failed target. A target marked for synchronous
	 * calls is never run asynchronously.
	 */
	public boolean canASyncCall(String parentService, String serviceName)
			throws SwordBaseCheckedException {
		final SwordServiceContainer serviceContainer = findServiceContainerByServieName(serviceName);
		if(serviceContainer!=null && serviceContainer.serviceInfo.syncCall)
			return false;
		// Asynchronous calls are allowed only for nested calls (non-null parent), only while the
		// engine runs and only when not already inside the parallel computing engine.
		if(parentService!=null && isParallelServiceMode() && !SwordParallelComputingUtils.isInPCEngine()){
			return true;
		}
		return false;
	}
	
	public boolean isForcedCacheResult() {
		return info.forcedCacheResult;
	}

	public boolean isUseDistributedCache() {
		return info.useDistributedCache;
	}
	
	public int getValueCacheTimeout(){
		return info.valueCacheTimeout;
	}
	
	public int getValueCacheSize(){
	    return info.valueCacheSize;
	}
	
	public boolean isUseIoC(){
		return info.useIoC;
	}
	
	public ISwordServiceValueCacheObject createValueCacheObject(Object value){
	    // Wraps the value in a new cache object on each call.
	    return new SwordServiceValueCacheObject(value);
	}
	
	public List<SwordServiceContainerSimpleInfo> getAllServiceSimpleInfo(){
		return allServiceSimpleInfo;
	}
}

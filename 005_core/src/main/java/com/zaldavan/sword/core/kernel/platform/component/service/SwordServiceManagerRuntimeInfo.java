/*
 * Holds the runtime settings and service registries of a service manager as package-private fields
 * with no methods, so other classes in the package read and change them directly. It keeps a
 * version counter, two name-keyed maps of service containers, the async engine, the filter manager
 * with its configuration elements, and the call-depth and value-cache limits.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import com.zaldavan.sword.core.kernel.base.service.SwordServiceContainer;
import com.zaldavan.sword.core.kernel.base.service.async.analysiser.ISwordServiceCallCostAnalysiser;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceFilterManager;
import com.zaldavan.sword.core.kernel.platform.component.service.async.SwordAsyncServiceEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

class SwordServiceManagerRuntimeInfo{
	//系统运行信息版本号
	long version = 0l;
	//服务基本信息
	private final int DEFAULT_INITIAL_CAPACITY=3000;
	/**
	 * A requested capacity of 3000 rounds up to a 4096-slot table, and with load factor 0.2 the
	 * map resizes after about 819 entries.
	 */
	final Map<String,SwordServiceContainer> servicePool=new HashMap<String,SwordServiceContainer>(DEFAULT_INITIAL_CAPACITY,0.2f);
	/**
	 * Unlike servicePool, each key maps to a list, so several containers can sit under one name.
	 */
	final Map<String,List<SwordServiceContainer>> serviceContainerManager = new HashMap<String,List<SwordServiceContainer>>(DEFAULT_INITIAL_CAPACITY,0.2f);
	SwordAsyncServiceEngine asyncServiceEngine=null;
	ISwordServiceFilterManager filterManager=null;
	List<Element> serviceFilterConfig=null;
	boolean startupGenerateServiceProxyClass=false;
	//服务扩展信息
	ISwordServiceCallCostAnalysiser serviceCostAnalysiser=null;
	//服务调用参数以及控制信息
	boolean forcedCacheResult=false;
	boolean useDistributedCache=false;
	int valueCacheTimeout=0;
	int valueCacheSize=10;
	int maxServiceCallLevel=0; //同一个调用通道,递归调用同名服务的大小
	int maxServerCallLevel=20; //同一个调用通道,递归调用服务的总层次
	int maxASyncService=5;//最大异步服务数目
	boolean singleMode=true;
	boolean initFilterManager=true;
	//经过扩展开发的服务 IOC容器和外部仿真服务方式.
	boolean useIoC=false;
	boolean simulation=false;
}

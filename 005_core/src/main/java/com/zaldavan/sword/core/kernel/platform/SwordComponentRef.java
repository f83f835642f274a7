/*
 * Holds the platform's component managers in static fields so any code can reach them. It keeps a
 * list of component names, a name-to-manager index, one typed field per built-in service and a
 * further name-keyed map. ComponentThread and ComponentThreadExceptionHandler remove a component's
 * name from the index when its startup fails, so a failed component drops out of the index.
 */
package com.zaldavan.sword.core.kernel.platform;

import com.zaldavan.sword.core.kernel.base.clusterCommunication.ISwordClusterCommunicationManager;
import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.ISwordExceptionManagerMXBean;
import com.zaldavan.sword.core.kernel.base.ioc.ISwordIoCManager;
import com.zaldavan.sword.core.kernel.base.mediation.service.IMediationComponentManager;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCacheMasterManager;
import com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlComponentManager;
import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCEngineManager;
import com.zaldavan.sword.core.kernel.base.performance.AbsPerformanceComponentManager;
import com.zaldavan.sword.core.kernel.base.persistence.AbsSwordPersistenceComponentManager;
import com.zaldavan.sword.core.kernel.base.script.ISwordScriptEngineComponentManager;
import com.zaldavan.sword.core.kernel.base.sequence.AbsSequenceComponentManager;
import com.zaldavan.sword.core.kernel.base.service.ISwordServiceManager;
import com.zaldavan.sword.core.kernel.base.tpMonitor.ISwordTPMonitor;
import com.zaldavan.sword.core.kernel.platform.component.logger.SwordLogManager;
import com.zaldavan.sword.core.kernel.platform.component.time.SwordTimeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>平台组件关系映射表</p>
 * 
 */
public final class SwordComponentRef {
	
	/**
	 * Final fixes only the list reference; the list itself stays mutable and is shared by every
	 * caller.
	 */
	public final static List<String> allComponentName = new ArrayList<String>();
	
	/**
	 * ComponentThread removes entries using the manager's getName value, so entries must be keyed
	 * by that same name for the removal on failure to find them.
	 */
	public final static Map<String, AbsSwordComponentManager> componentManagerIndexer = 
		new HashMap<String, AbsSwordComponentManager>();
	
	/**
	 * Each typed reference starts as null and stays null until assigned, so readers cannot assume
	 * a manager is present.
	 */
	public static SwordLogManager								logManager;
	public static SwordTimeManager								timeManager;
	public static ISwordExceptionManagerMXBean					exceptionManager;
	public static ISwordServiceManager							serviceManager;
	public static ISwordIoCManager								iocManager;
	public static ISwordTPMonitor								tpMonitor;
	public static ISwordClusterCommunicationManager      		ccpManager;
	public static ISwordCacheMasterManager						cacheMasterManager;
	public static ISwordNosqlComponentManager					nosqlManager;
	public static AbsSwordPersistenceComponentManager			persistenceManager;
	public static ISwordPCEngineManager 				    	pcEngineManager;

	public static IMediationComponentManager					medationManager;
	
	public static AbsPerformanceComponentManager                performanceManager;
	
	public static AbsSequenceComponentManager                   sequenceManager;

    public static ISwordScriptEngineComponentManager            scriptManager;
	
	/**
	 * As with the index, only the reference is final; this map keeps managers by string key
	 * alongside the typed fields above.
	 */
	public final static Map<String, AbsSwordComponentManager> othersComponentManager =
		new HashMap<String, AbsSwordComponentManager>();
}

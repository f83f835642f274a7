/*
 * Keeps static references to the container's component managers so any code can reach them
 * directly, plus a list of component names and an index from name to manager. Every field is a
 * public static with no synchronisation, and all of them are assigned outside this class. A null
 * field means that manager is not present. The class scanner's hot-swap check relies on this,
 * testing the mediation manager for null before clearing route versions.
 */
package com.zaldavan.sword.kernel.platform;

import com.zaldavan.sword.kernel.base.clusterCommunication.ISwordClusterCommunicationManager;
import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.dataElement.ISwordDataElementManager;
import com.zaldavan.sword.kernel.base.exception.ISwordExceptionManagerMXBean;
import com.zaldavan.sword.kernel.base.mediation.service.IMediationComponentManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheMasterManager;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLComponentManager;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngineManager;
import com.zaldavan.sword.kernel.base.performance.AbsPerformanceComponentManager;
import com.zaldavan.sword.kernel.base.persistence.AbsSwordPersistenceComponentManager;
import com.zaldavan.sword.kernel.base.script.ISwordScriptEngineComponentManager;
import com.zaldavan.sword.kernel.base.sequence.AbsSequenceComponentManager;
import com.zaldavan.sword.kernel.base.service.ISwordServiceManager;
import com.zaldavan.sword.kernel.base.tpMonitor.ISwordTPMonitor;
import com.zaldavan.sword.kernel.platform.component.time.SwordTimeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 引用SWORD容器中的构建单元，方便访问SWORD各个组成构建。
 * 
 *
 */
public final class SwordComponentRef {
	/**全部组件的名称*/
	public final static List<String> allComponentName = new ArrayList<String>();
	/**全部构建单元名称与构建单元管理器的索引*/
	public final static Map<String, AbsSwordComponentManager> componentManagerIndexer = new HashMap<String, AbsSwordComponentManager>();
	
	/**
	 * Like the other manager fields, this reference stays null until it is assigned.
	 */
	public static SwordTimeManager timeManager;
	/** 异常管理器 */
	public static ISwordExceptionManagerMXBean exceptionManager;
	/** DataElement 管理器 */
    public static ISwordDataElementManager deManager;
	/** 服务管理器 */
	public static ISwordServiceManager serviceManager;
	/** 事务管理器 */
	public static ISwordTPMonitor tpMonitor;
	/** 分布式进程间通讯管理器 */
	public static ISwordClusterCommunicationManager ccpManager;
	/** 缓存服务管理器 */
	public static ISwordCacheMasterManager cacheMasterManager;
	/** Data 缓存服务管理器 */
    public static AbsSwordComponentManager cacheDataManager;
	/** 持久层管理器 */
	public static AbsSwordPersistenceComponentManager persistenceManager;
	/** 并发计算引擎管理器 */
	public static ISwordPCEngineManager pcEngineManager;
	/** 消息中介管理器 */
	public static IMediationComponentManager medationManager;
	/**
	 * The performance manager, held through its abstract base type.
	 */
	public static AbsPerformanceComponentManager performanceManager;
	/**
	 * This map holds managers that have no dedicated field, keyed by name. The reference is final,
	 * but the contents can still change.
	 */
	public static final Map<String, AbsSwordComponentManager> othersComponentManager = new HashMap<String, AbsSwordComponentManager>();
	/** 唯一标识器管理 */
    public static AbsSequenceComponentManager sequenceManager;
	/** 脚本引擎管理器 */
	public static ISwordScriptEngineComponentManager scriptManager;
	/** NoSQL管理器 */
	public static ISwordNoSQLComponentManager noSqlManager;
}

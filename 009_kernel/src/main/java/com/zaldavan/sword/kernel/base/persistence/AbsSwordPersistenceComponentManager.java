/*
 * Base for the persistence component manager. Subclasses supply the data-source manager, settings,
 * SQL manager, persistence service and resource manager; control methods come from
 * ISwordPersistenceMXBean.
 */
package com.zaldavan.sword.kernel.base.persistence;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.tpMonitor.ISwordResourceManager;

/**
 * 持久化功能组件框架。
 *
 */

public abstract class AbsSwordPersistenceComponentManager extends AbsSwordComponentManager implements ISwordPersistenceMXBean {
	
	/**
	 * Callers get data sources by name through this manager.
	 */
	public abstract ISwordDataSourceManager getDsManager();
	
	public abstract ISwordPersistenceInfo getPersistenceInfo();
	
	public abstract ISwordSQLManager getSQLManager();
	
	public abstract IPersistenceService getPersistenceService();
	
	/**
	 * 取本持久化管理器的资源管理器引用，协调数据库资源的协调。
	 * @return
	 */
	public abstract ISwordResourceManager getResourceManager();

}

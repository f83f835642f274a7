/*
 * Starts the persistence layer. start publishes the manager through SwordComponentRef and sets the
 * tracing option; init then builds the persistence info, the optional filter, the SQL pool, the
 * data source manager and the resource manager in that order, and the manager registers itself as
 * an MBean. The getters return null until start has run. reload reruns start with the saved
 * parameters and replaces each built object, while startHotSwap only rereads changed SQL files
 * through the shared SwordSQLManager.
 */
package com.zaldavan.sword.persistence.component;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.AbsSwordPersistenceComponentManager;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.ISwordDataSourceManager;
import com.zaldavan.sword.kernel.base.persistence.ISwordPersistenceInfo;
import com.zaldavan.sword.kernel.base.persistence.ISwordSQLManager;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordPersistenceFilter;
import com.zaldavan.sword.kernel.base.tpMonitor.ISwordResourceManager;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.utils.SwordTPMonitorUtils;
import com.zaldavan.sword.persistence.dao.PersistenceDAO;
import com.zaldavan.sword.persistence.database.handler.DBTracer;

import java.util.Map;

/**
 * <p>
 * <b>文件：</b>SwordPersistenceComponentManager.java<br>
 * <b>描述：</b>持久层持久管理器<br>
 * </p>
 */
public class SwordPersistenceComponentManager extends AbsSwordPersistenceComponentManager{

	private Map<String,String> 	parameter 			= null;
	private ISwordDataSourceManager dsManager 			= null;
	private ISwordResourceManager 	resourceManager 	= null;
	private ISwordPersistenceInfo 	persistenceInfo  	= null;
	private ISwordSQLManager 		sqlManager 			= null;


	public synchronized void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		// state moves to 1 here, to 2 only after init and MBean registration succeed, and to 3 in
		// stop; an exception leaves it at 1.
		this.state = 1;
		this.parameter = parameter;
		// Published before init, so code reached during startup through SwordComponentRef already
		// sees this instance.
		SwordComponentRef.persistenceManager = this;
		DBTracer.setOption(parameter.get("debug"));
		init(parameter);
		//注册到MBeanServer
		 SwordPlatformMXBeanManager.registerMBean(null, "PersistenceManager", this);
		this.state = 2;
	}
	/**
	 * <p>
	 * <b>描述：</b>初始化数据持久
	 * </p>
	 * @throws SwordBaseCheckedException
	 */
	@SuppressWarnings("unchecked")
	private void init(Map<String, String> parameter) throws SwordBaseCheckedException{
		persistenceInfo = new SwordPersistenceInfo();
		// getDsByName uses this name whenever it is given null, so it must match a name in
		// /datasource.xml.
		persistenceInfo.setDefaultDsName(parameter.get("defaultDsName"));
		persistenceInfo.setUseCachedRowSet(Boolean.parseBoolean(parameter.get("useCachedRowSet")));
		Object filter = parameter.get("filter");
		// A missing or empty setting means no filter. Otherwise the class is loaded by name and
		// built with its no-argument constructor, and any failure, including a class that does not
		// implement the filter type, is rethrown as a checked exception.
		if (filter!=null && !"".equals(filter.toString())) {
			try {
				Class<ISwordPersistenceFilter> clazz = (Class<ISwordPersistenceFilter>) Class.forName(filter.toString());
				persistenceInfo.setFilter(clazz.newInstance());
			}catch(Exception e) {
				throw new SwordBaseCheckedException("实例化配置的持久层拦截器"+filter+"时发生错误",e);
			}
		}
		//加载SQL语句配置
		loadSQLConfig();
		//创建数据源管理器
		this.dsManager = new SwordDbDataSourceManager(parameter);
		//注册持久层资源管理器
		resourceManager = new SwordPersistenceResourceManager();
		SwordTPMonitorUtils.registerResourceManager(resourceManager,false);
	}
	/**
	 * <p>
	 * <b>描述：</b>加载sql统一配置
	 * </p>
	 */
	public void loadSQLConfig() throws SwordBaseCheckedException {
		// This is always the same singleton, so its file-time map survives reload and unchanged
		// SQL files are not parsed again.
		sqlManager = SwordSQLManager.getInstance();
		sqlManager.loadSQLConfig();
	}

	@Override
	public ISwordDataSourceManager getDsManager() {
		return this.dsManager;
	}
	@Override
	public ISwordPersistenceInfo getPersistenceInfo() {
		return this.persistenceInfo;
	}

	public ISwordSQLManager getSQLManager() {
		return this.sqlManager;
	}

	public void stop() throws SwordBaseCheckedException {
		this.state = 3;
	}

	public void reload() throws SwordBaseCheckedException {
		this.stop();
		this.start(this.parameter);
	}

	public void startHotSwap() throws SwordBaseCheckedException {
		getSQLManager().loadSQLConfig();
	}

	public IPersistenceService getPersistenceService() {
		return new PersistenceDAO();
	}
	@Override
	public ISwordResourceManager getResourceManager() {
		return resourceManager;
	}

	public boolean isUseCachedRowSet() {
		// Reads through persistenceInfo, so this method and the setter work only after start.
		return persistenceInfo.isUseCachedRowSet();
	}

	public void setUseCachedRowSet(boolean useCacheRowSet) {
		persistenceInfo.setUseCachedRowSet(useCacheRowSet);
	}
}

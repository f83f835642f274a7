/*
 * Starts the bill-number component. It registers itself as the platform's sequence manager,
 * accepts only the oracle provider, picks the datasource, loads the rule configurations,
 * initializes the local cache and registers the MXBean. After that, createContext gives each
 * caller a new BillCodeContext, and getRepository exposes the loaded configurations.
 */
package com.zaldavan.sword.billcode.manager;

import com.zaldavan.sword.billcode.BillCodeContext;
import com.zaldavan.sword.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.sequence.AbsSequenceComponentManager;
import com.zaldavan.sword.kernel.base.sequence.IBillCodeContext;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.util.Map;

/**
 * SWORD BILLCODE组件的组件管理器
 * 
 * 该组件依赖于 PersistenceManager 管理器的数据源配置，必须提供访问数据库的相关数据源。
 */
@ComponentManager
public class SwordSequenceManager extends AbsSequenceComponentManager {

	private final static SwordLogUtils log = SwordLogUtils.getLogger(SwordSequenceManager.class);

	@Override
	public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		// State is 1 while starting and becomes 2 only after every step succeeds; a checked
		// exception leaves it at 1.
		state = 1;
		// This must be set before the configuration load below, since loadConfig reads the
		// datasource name through SwordComponentRef.sequenceManager. It is cleared again if start
		// fails.
		SwordComponentRef.sequenceManager = this;
		try {
			if (parameter.get("randomGenerateStrategy") != null && "UUID".equalsIgnoreCase(parameter.get("randomGenerateStrategy"))) {
				setGenerateRandomByGUID(false);
			}
			if (parameter.get("provider") != null && "oracle".equalsIgnoreCase(parameter.get("provider"))) {
				// 支持oracle序列的第一步是记录数据源名称
				String datasource = parameter.get("datasource");
				// A missing name, an empty name or the default datasource's name all store null,
				// and a warning is logged that number generation then shares the default
				// datasource.
				if (datasource == null || "".equals(datasource) || datasource.equals(SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName())) {
					log.warn("SE-00009:系统当前的单据号管理数据源为：默认数据源，有可能引起数据库事务一致性问题");
					setDatasource(null);
				} else {
					log.info("系统当前的单据号管理的服务提供者为oracle 数据源为：" + datasource);
					setDatasource(datasource);
				}
			} else {
				throw new SwordBaseCheckedException("SE-00001:单据号组件仅支持oracle，暂未提供额外方案!");
			}
			//加载配置信息
			int count = (Integer) SwordServiceUtils.callLocalService("Sword_BillCode_LoadConfig");
			log.info("成功加载" + count + "项单据号配置信息");
			//初始化本地缓存并注册MXBean
			BillCodeConfigManager.init(parameter);
			SwordPlatformMXBeanManager.registerMBean(null, "SequenceManager", new BillCodeConfigManager());
			setMemo(parameter.get("memo"));
		} catch (SwordBaseCheckedException e) {
			SwordComponentRef.sequenceManager = null;
			throw e;
		}
		state = 2;
	}

	@Override
	public void stop() throws SwordBaseCheckedException {

	}

	@Override
	public void reload() throws SwordBaseCheckedException {

	}

	/**
	 * Every call builds a fresh context, which fails at once when djbs has no loaded
	 * configuration.
	 */
	public IBillCodeContext createContext(String djbs, String xgry) throws SwordBaseCheckedException {
		return new BillCodeContext(djbs, xgry);
	}

	/**
	 * 单据号配置信息即本组件加载的配置(供SwordSequenceUtils使用)
	 */
	@Override
	public Map<String, Map<String, Object>> getRepository() {
		// Returns the live static map itself, so changes from a later hot swap are visible to the
		// caller.
		return BillCodeConfigManager.repository;
	}
}

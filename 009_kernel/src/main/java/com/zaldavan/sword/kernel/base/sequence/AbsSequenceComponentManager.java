/*
 * Base class for bill-number managers that holds the data source name, the GUID switch for random
 * keys and a concurrent map of configuration records keyed by bill id. Subclasses build an
 * IBillCodeContext for a bill id and an editor code.
 */
package com.zaldavan.sword.kernel.base.sequence;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单据号（序列）组件管理器框架。
 */
public abstract class AbsSequenceComponentManager extends AbsSwordComponentManager {

	/** 单据号管理使用的数据源名称，null 表示默认数据源 */
	private String datasource;

	/** 随机主键是否采用GUID方式生成 */
	protected boolean generateRandomByGUID = true;

	/** 单据号配置信息：单据标识 -> 配置记录 */
	protected final Map<String, Map<String, Object>> repository = new ConcurrentHashMap<String, Map<String, Object>>();

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public void setGenerateRandomByGUID(boolean generateRandomByGUID) {
		this.generateRandomByGUID = generateRandomByGUID;
	}

	/**
	 * 单据号配置信息
	 */
	public Map<String, Map<String, Object>> getRepository() {
		// Returns the live map rather than a copy, so callers see and make changes in place.
		// ConcurrentHashMap rejects null keys and values.
		return repository;
	}

	/**
	 * 创建单据号上下文
	 * @param djbs 单据标识
	 * @param xgry 修改人员代码
	 */
	public abstract IBillCodeContext createContext(String djbs, String xgry) throws SwordBaseCheckedException;
}

/*
 * Registry of the data source configuration: single data sources and multi data source groups,
 * each in a map keyed by its name, plus the default group's name. Adding under an existing name
 * replaces the entry.
 */
package com.zaldavan.sword.core.components.persistence.dataSource.conf;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类保存的是每个持久化数据源的一些信息。
 */
public class SwordPersistenceInfo {
	
	/** 所有持久化数据源的信息。 */
	private Map<String, SwordDatasourceInfo> allDsInfo = new HashMap<String, SwordDatasourceInfo>();
	
	private Map<String, SwordMultiDataSourceInfo> allMultiDsInfo = new HashMap<String, SwordMultiDataSourceInfo>();
	
	/**
	 * Stays null until a group flagged default is added.
	 */
	private String defaultMultiDsName = null;
	
	/**
	 * 该方法用来保存单个持久化数据源的详细信息。
	 * @param info -- 单个持久化数据源的详细信息
	 */
	public void addSwordDataSourceInfo(SwordDatasourceInfo info) {
		allDsInfo.put(info.getSwordDatasourceName(), info);
	}
	
	/**
	 * 添加一个集合数据源，第一个标记为默认的多数据源成为默认多数据源
	 */
	public void addSwordMultiDataSourceInfo(SwordMultiDataSourceInfo info) {
		boolean isDefault = info.isDefault();
		// Only the first group flagged default sets the name: adding A (default) then B (default)
		// keeps A. The flag is read only here, so changing it after adding has no effect.
		if(defaultMultiDsName == null && isDefault) {
			defaultMultiDsName = info.getName();
		}
		allMultiDsInfo.put(info.getName(), info);
	}
	
	/**
	 * 该方法用来获取默认的多数据源名称
	 */
	public String getDefaultMultiDsName() {
		return this.defaultMultiDsName;
	}
	
	/**
	 * 该方法用来获取指定名字数据源的详细信息。
	 * @param dataSourceName -- 数据源的名字
	 * @return 该数据源的详细信息
	 */
	public SwordDatasourceInfo getSwordDatasourceInfo(String dataSourceName) {
		return allDsInfo.get(dataSourceName);
	}
	
	/**
	 * 根据多数据源名称 获取多数据源
	 */
	public SwordMultiDataSourceInfo getSwordMultiDataSourceInfo(String multiDatasourceName) {
		return allMultiDsInfo.get(multiDatasourceName);
	}
	
	/**
	 * 获取所有的多数据源
	 */
	public Map<String, SwordMultiDataSourceInfo> getAllMultiDsInfo() {
		return allMultiDsInfo;
	}
}

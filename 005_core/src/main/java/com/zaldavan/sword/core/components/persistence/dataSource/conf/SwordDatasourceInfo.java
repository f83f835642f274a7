package com.zaldavan.sword.core.components.persistence.dataSource.conf;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类提供了数据源配置的保存和读取。
 */
public class SwordDatasourceInfo {
	/** 用来存储数据库连接池配置的一个map。 */
	private Map<String, String> confMap = new HashMap<String, String>();
	
	/** 当前数据源的名字 */
	private String name;
	
	/**
	 * 构造函数，执行数据源信息的创建。
	 * @param name -- 数据源名字
	 */
	public SwordDatasourceInfo(String name) {
		this.name = name;
	}
	
	/**
	 * 该方法用来向这个数据源添加新的属性。
	 * @param key -- 属性名
	 * @param value -- 属性值
	 */
	public void addProperty(String key, String value) {
		// A later put with an existing key replaces the earlier value.
		confMap.put(key, value);
	}
	
	/**
	 * 该方法用来向这个数据源添加所有属性。
	 * @param properties -- 包含所有属性的map
	 */
	public void addAllProperties(Map<String, String> properties) {
		confMap.putAll(properties);
	}
	
	/**
	 * 该方法用来获取这个数据源的所有属性。
	 * @return 所有的属性
	 */
	public Map<String, String> getAllProperties() {
		// Returns the live map, so callers that change it change this data source's configuration.
		return confMap;
	}
	
	/**
	 * 该方法用来查找该数据源的数据源名字
	 * @return 数据源名字。
	 */
	public String getSwordDatasourceName() {
		return name;
	}
	
	/**
	 * 获取url属性。
	 * @return url属性
	 */
	public String getJdbcUrl() {
		// Returns null when the "url" key was never added; the other getters behave the same for
		// their keys.
		return confMap.get("url");
	}
	
	/**
	 * 获取username属性。
	 * @return username属性
	 */
	public String getUserName() {
		return confMap.get("username");
	}
	
	/**
	 * 获取password属性。
	 * @return password属性
	 */
	public String getPassword() {
		return confMap.get("password");
	}
	
	/**
	 * 获取driverClassName属性。
	 * @return driverClassName属性
	 */
	public String getDriverClassName() {
		return confMap.get("driverClassName");
	}
}

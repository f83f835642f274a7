/*
 * Holds a named group of data source names filed under string keys, and a flag marking the group
 * as default, which SwordPersistenceInfo reads when the group is added.
 */
package com.zaldavan.sword.core.components.persistence.dataSource.conf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwordMultiDataSourceInfo {
	private String name;
	
	private boolean isDefault = false;
	
	private Map<String, List<String>> innerDsMap = new HashMap<String, List<String>>();
	
	public SwordMultiDataSourceInfo(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public boolean isDefault() {
		return isDefault;
	}
	
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	/**
	 * Makes the list on a key's first name, then appends, keeping duplicates: adding a then b
	 * under r gives r=[a, b].
	 */
	public void addInnerDatasourceName(String key, String name) {
		List<String> dsNames = innerDsMap.get(key);
		if(dsNames == null) {
			dsNames = new  ArrayList<String>();
		}
		dsNames.add(name);
		innerDsMap.put(key, dsNames);
	}
	
	public List<String> getDatasourceNames(String key) {
		return innerDsMap.get(key);
	}
	
	public Map<String, List<String>> getAllKeyAndDataSource() {
		return innerDsMap;
	}
}

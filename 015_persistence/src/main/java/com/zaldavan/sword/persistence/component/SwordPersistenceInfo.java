/*
 * Holds the settings read at startup: the default data source name, an optional filter and the
 * cached row set flag, with plain accessors and no checks.
 */
package com.zaldavan.sword.persistence.component;

import com.zaldavan.sword.kernel.base.persistence.ISwordPersistenceInfo;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordPersistenceFilter;

/**
 * <p>
 * <b>文件：</b>SwordPersistenceInfo.java<br>
 * <b>描述：</b> 持久层持久配置信息<br>
 * </p>
 */
class SwordPersistenceInfo implements ISwordPersistenceInfo{

	private String defaultDsName;
	private ISwordPersistenceFilter filter;
	/**
	 * Starts false until SwordPersistenceComponentManager sets it from the useCachedRowSet
	 * parameter.
	 */
	private boolean useCacheRowSet = false;

	@Override
	public String getDefaultDsName() {
		return defaultDsName;
	}

	@Override
	public void setDefaultDsName(String defaultDsName) {
		this.defaultDsName = defaultDsName;
	}

	@Override
	public ISwordPersistenceFilter getFilter() {
		return filter;
	}

	@Override
	public void setFilter(ISwordPersistenceFilter filter) {
		this.filter = filter;
	}
	@Override
	public boolean isUseCachedRowSet() {
		return useCacheRowSet;
	}
	@Override
	public void setUseCachedRowSet(boolean useCacheRowSet) {
		this.useCacheRowSet = useCacheRowSet;
	}
}

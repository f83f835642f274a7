/*
 * Settings for the persistence engine: the default data source name, a persistence filter, and
 * whether results use CachedRowSet.
 */
package com.zaldavan.sword.kernel.base.persistence;

import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordPersistenceFilter;

/**
 * 本接口用于描述持久化管理引擎的各种参数。
 */

public interface ISwordPersistenceInfo {
	/**
     * 取默认连接的数据库名称。
     * @return
     */
    public String getDefaultDsName();
    
    /**
     * 设置默认的数据源名称。
     * @param defaultDsName
     */
    public void setDefaultDsName(String defaultDsName);
    
    /**
     * 取过滤器对象。
     * @return
     */
    public ISwordPersistenceFilter getFilter();
	
	/**
	 * Replaces the filter that getFilter returns.
	 */
	public void setFilter(ISwordPersistenceFilter filter);
	
    /**
     * 本持久化管理器是否采用CachedROwSet模式。
     * 如果采用，本管理器在向Service返回SQL的执行结果结果集时，将采用CacheRowSet进行缓冲。
     * 如此做有利于使用DB连接池。但是由于这种模式统一的返回类型（实现了ICachedRowSet接口的类型），所以适用于Service返回数据的Result需求也能确定自己的时候。
     * 也就是必须在使用Service的上下文范围之外首先知道数据模式。
     * @return
     */
    public boolean isUseCachedRowSet();
    
    /**
     * 设置本持久化管理器为 useCachedRowSet 模式。
     * @param useCachedRowSet true采用CachedROwSet模式。
     */
    public void setUseCachedRowSet(boolean useCachedRowSet);

}

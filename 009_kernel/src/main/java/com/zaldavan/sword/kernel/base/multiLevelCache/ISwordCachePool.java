package com.zaldavan.sword.kernel.base.multiLevelCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.Serializable;

/**
 * 定义缓存机制基础的缓存池接口抽象
 */
public interface ISwordCachePool extends Serializable {
	/**
	 * 取缓存池名称
	 * @return
	 */
	public String getPoolName();
	
	/**
	 * 取缓存池所依赖的数据加载管理器名称
	 * @return
	 */
	public String getCacheManager();
	
	/**
	 * 设置版本号
	 * @param version
	 */
	public void setVersion(String version);
	
	/**
	 * 取版本号
	 * @return
	 */
	public String getVersion();
	
	/**
	 * 取缓存池所指定的初始容量,为0时不操作
	 * @return
	 */
	public int getInitialCapacity();
	
	/**
	 * 更新指定缓存池的指定条目的数据
	 * @param key
	 * @param obj
	 * @throws SwordBaseCheckedException
	 */
	public void put(Object key, Object obj,String indexColumn) throws SwordBaseCheckedException;
	/**
	 * 更新指定缓存池的指定条目的数据，并指定了超时时间
	 * @param key
	 * @param obj
	 * @param indexColumn
	 * @param blivetime
	 * @throws SwordBaseCheckedException
	 */
	public void put(Object key, Object obj,String indexColumn ,long blivetime) throws SwordBaseCheckedException;
	/**
	 * 更新指定缓存池的指定条目的数据
	 * @param list
	 * @throws SwordBaseCheckedException
	 */
	public void updateAllData(Object list,String indexColumn,String version) throws SwordBaseCheckedException;
	
	/**
	 * 读取指定缓存池的指定条目的数据
	 * @param keyWord
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public Object get(Object keyWord) throws SwordBaseCheckedException;
	
	/**
	 * 获取缓存池所有数据
	 * @return
	 */
	public Object getCache();
	
	/**
	 * 删除指定缓存池的指定条目的数据
	 * @param keyWord
	 * @throws SwordBaseCheckedException
	 */
	public Object remove(Object keyWord) throws SwordBaseCheckedException;
	
	/**
	 * 清空指定缓存池的所有数据
	 * @throws SwordBaseCheckedException
	 */
	public void clearCache() throws SwordBaseCheckedException;	
	
	/**
	 * 设置查询表达式
	 * @param queryExpr
	 */
	public void setQueryExpr(String queryExpr);
	
	/**
	 * 取查询表达式
	 * @return
	 */
	public String getQueryExpr();
	
	/**
	 * 设置默认排序字段
	 * @param defaultColumn
	 */
	public void setDefaultColumn(String defaultColumn);
	
	/**
	 * 取默认排序字段
	 * @return
	 */
	public String getDefaultColumn();
	
	/**
	 * 设置主键字段列表
	 * @param indexColumns
	 */
	public void setIndexColumns(String[] indexColumns);
	
	/**
	 * 获得主键字段列表
	 * @return
	 */
	public String[] getIndexColumns();
	
	/**
	 * 取超时时间
	 * @return
	 */
	public long getTimeout();
	
	/**
	 * 设置装载方式
	 * @param isLoaded
	 */
	public void setLoaded(boolean isLoaded);
	
	/**
	 * 是否已装载
	 * @return
	 */
	public boolean isLoaded();
	
	/**
	 * 是否能刷新
	 * @return
	 */
	public boolean canRefresh();
	
	/**
	 * 设置生成JSON标签
	 * @param isGenerateJSON
	 */
	public void setGenerateJSON(boolean isGenerateJSON);
	
	/**
	 * 获取是否生成JSON标签
	 * @return
	 */
	public boolean isGenerateJSON();
	
	/**
	 * 取字符串类型缓存数据
	 * @return
	 */
	public String getStringData();
	
	/**
	 * 设置字符串类型缓存数据
	 * @param stringData
	 */
	public void setStringData(String stringData);
	
	
	/**
	 * 取缓存池缓存数据的笔数
	 * @return
	 */
	public long getRowCount();
}

package com.zaldavan.sword.kernel.base.multiLevelCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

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
	public void put(Object key, Object obj,String indexColumn ,int blivetime) throws SwordBaseCheckedException;
	/**
	 * 更新指定缓存池的指定条目的数据
	 * @param list
	 * @throws SwordBaseCheckedException
	 */
	public void updateAllData(Object list,String indexColumn,String version) throws SwordBaseCheckedException;
	
	/**
	 * 读取指定缓存池的指定条目的数据，key为null时返回全部数据
	 * @param key
	 * @param timeout 操作超时时间
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public Object get(SwordHashKey key, int timeout) throws SwordBaseCheckedException;
	
	/**
	 * 批量读取指定条目的数据，结果以各key的keys()数组为键
	 * @param keys
	 * @param timeout 操作超时时间
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public Map<?, ?> get(List<SwordHashKey> keys, int timeout) throws SwordBaseCheckedException;
	
	/**
	 * 获取缓存池所有数据
	 * @return
	 */
	public Object getCache();
	
	/**
	 * 删除指定缓存池的指定条目的数据
	 * @param key
	 * @param reply 是否返回被删除的数据
	 * @param timeout 操作超时时间
	 * @throws SwordBaseCheckedException
	 */
	public Object remove(Object key, boolean reply, int timeout) throws SwordBaseCheckedException;
	
	/**
	 * 清空指定缓存池的所有数据
	 * @param unLock 是否先解除锁定
	 * @throws SwordBaseCheckedException
	 */
	public void clearCache(boolean unLock) throws SwordBaseCheckedException;	
	
	/**
	 * 销毁缓存池
	 * @throws SwordBaseCheckedException
	 */
	public void destroy() throws SwordBaseCheckedException;
	
	/**
	 * 锁定缓存池，锁定后不允许修改
	 */
	public void lock();
	
	/**
	 * 解除锁定
	 */
	public void unLock();
	
	/**
	 * 缓存池是否已超时
	 * @return
	 */
	public boolean isTimeOut();
	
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
	 * 设置分组索引字段列表
	 * @param groupIndexColumns
	 */
	public void setGroupIndexColumns(String[] groupIndexColumns);
	
	/**
	 * 获得分组索引字段列表
	 * @return
	 */
	public String[] getGroupIndexColumns();
	
	/**
	 * 设置是否直接从数据库查询数据
	 * @param queryFromDB
	 */
	public void setQueryFromDB(boolean queryFromDB);
	
	/**
	 * 是否直接从数据库查询数据
	 * @return
	 */
	public boolean isQueryFromDB();
	
	/**
	 * 取按主键从数据库查询单条数据的表达式
	 * @return
	 */
	public String getQueryDataFromDBExpr();
	
	/**
	 * 取按分组索引从数据库查询数据的表达式，未设置分组索引时为null
	 * @return
	 */
	public String getQueryDataFromDBExprByGroupIndex();
	
	/**
	 * 取超时时间
	 * @return
	 */
	public int getTimeout();
	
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

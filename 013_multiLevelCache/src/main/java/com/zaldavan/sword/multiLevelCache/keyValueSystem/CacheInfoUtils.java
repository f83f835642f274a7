/*
 * Reads active cache-table configuration rows (xy_bj='Y') from t_xt_hcbxx, using the datasource
 * reported by the component registry's cache data manager. The three public queries filter by
 * cache name, by a list of table names, or by an optional combination of the two. Each one goes
 * through executeSQL, which binds the parameters in order and copies the rows into a LinkedList.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManagerMXBean;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CacheInfoUtils {
	
	/**
	 * Returns every active row for that cache name, or an empty list when none match.
	 */
	public static LinkedList<Map<String,Object>> queryCacheTableInfos(String cacheManagerName) throws SwordBaseCheckedException{
        String sql = "select * from t_xt_hcbxx where xy_bj='Y' and cache_name=?";
        String dataSource = ((ISwordCacheDataManagerMXBean)SwordComponentRef.cacheDataManager).getDatsSource();
        LinkedList<Map<String, Object>> cacheTableInfos = executeSQL(dataSource,sql,new String[]{"t_xt_hcbxx"},new Object[]{cacheManagerName});
        return cacheTableInfos;
	}
	
	/**
	 * Each name is upper-cased, so "t_abc" becomes "T_ABC", and queried separately. Only the first
	 * matching row is kept, and the results follow the order of the input. The first name with no
	 * row stops the loop with MS-00005.
	 */
	public static LinkedList<Map<String,Object>> queryCacheTableInfos(String[] tableNames) throws SwordBaseCheckedException{
        String sql = "select * from t_xt_hcbxx where xy_bj='Y' and table_name=?";
        String dataSource = ((ISwordCacheDataManagerMXBean)SwordComponentRef.cacheDataManager).getDatsSource();
        LinkedList<Map<String, Object>> cacheTableInfos = new LinkedList<Map<String,Object>>();
        for (String tableName : tableNames) {
        	tableName = tableName.toUpperCase();
        	List<Map<String, Object>> cacheTableInfo = executeSQL(dataSource,sql,new String[]{"t_xt_hcbxx"},new Object[]{tableName});
        	if(cacheTableInfo.isEmpty())
        		throw new SwordBaseCheckedException("MS-00005:"+"缓存池"+tableName+"没有注册");
        	else
        		cacheTableInfos.add(cacheTableInfo.get(0));
        		
		}
        return cacheTableInfos;
	}
	
	/**
	 * A null or empty filter is left out of the SQL. For example, cache "" with table "T" gives
	 * "... and table_name=?" with one parameter, and with both empty every active row qualifies.
	 */
	public static Map<String,Object> queryCacheTableInfo(String cacheManagerName, String tableName) throws SwordBaseCheckedException{
		String dataSource = ((ISwordCacheDataManagerMXBean)SwordComponentRef.cacheDataManager).getDatsSource();
		
		StringBuilder sql = new StringBuilder();
		List<Object> param = new ArrayList<Object>(2);
		
		sql.append("select * from t_xt_hcbxx where xy_bj='Y'");
		if(cacheManagerName != null && !cacheManagerName.equals("")){
			sql.append(" and cache_name=?");
			param.add(cacheManagerName);
			
		}
		if(tableName != null && !tableName.equals("")){
			sql.append(" and table_name=?");
			param.add(tableName);
		}
		
		// peekFirst returns null on an empty result, which leads to MS-00012. When several rows
		// match, only the first is returned.
		Map<String, Object> cacheTableInfos = executeSQL(dataSource,sql.toString(),new String[]{"t_xt_hcbxx"},param.toArray()).peekFirst();
		if(cacheTableInfos == null || cacheTableInfos.isEmpty())
			throw new SwordBaseCheckedException("MS-00012:缓存表" + tableName + "的配置信息不存在");
		else
			return cacheTableInfos;
	}
	
	/**
	 * The datasource is set on the shared persistence service before the query. The sql string is
	 * passed as both of the first two arguments.
	 */
	private static LinkedList<Map<String,Object>> executeSQL(String dataSource,String sql, String[] tableNames, Object[] parameter) throws SwordBaseCheckedException{
        IPersistenceService ps = SwordPersistenceUtils.getPersistenceService();
        
        SQLParam sqlParam = new SQLParam();
        // A null or empty parameter array binds nothing.
        if(parameter != null && parameter.length > 0){
        	for (Object p : parameter) {
				sqlParam.addParam(p);
			} 
        }
        ps.setDatasouceName(dataSource);
        LinkedList<Map<String, Object>> cacheTableInfos = new LinkedList<Map<String,Object>>();
        cacheTableInfos.addAll(ps.queryMapListBySql(sql, sql, tableNames, sqlParam));
        return cacheTableInfos;
	}
}

/*
 * Runs SELECT statements given as literal SQL or as configured keys, turning results into maps,
 * persist objects, value objects or single columns through result handlers. Each keyed query
 * resolves through queryByKey into queryBySql. queryBySql may route to another data source by
 * table, rewrites the SQL for macros, ordering and paging through the connection's adapter, wraps
 * execution in filter hooks and releases its manager in finally. The fields dataSource,
 * execTimeout and rowProcessors belong to the instance and are read by every call, including those
 * made by the PersistenceDAO subclass.
 */
package com.zaldavan.sword.persistence.dao;

import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IQueryService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordPersistenceFilter;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordRowProcessor;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.kernel.utils.SwordPerformanceUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.persistence.base.AbsPersistManager;
import com.zaldavan.sword.persistence.database.adapter.IDBAdapter;
import com.zaldavan.sword.persistence.database.handler.SwordDbConnection;
import com.zaldavan.sword.persistence.handler.FieldHandler;
import com.zaldavan.sword.persistence.handler.FieldListHandler;
import com.zaldavan.sword.persistence.handler.MapHandler;
import com.zaldavan.sword.persistence.handler.MapListHandler;
import com.zaldavan.sword.persistence.handler.PoHandler;
import com.zaldavan.sword.persistence.handler.PoListHandler;
import com.zaldavan.sword.persistence.handler.VoHandler;
import com.zaldavan.sword.persistence.handler.VoListHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 数据持久查询DAO
 * 
 */
public class QueryDAO implements IQueryService {
    
	/**
	 * Name handed to AbsPersistManager.getInstance; queryBySql may overwrite it for the length of
	 * one query and restores it in finally.
	 */
	protected String dataSource = null;
	/**
	 * 语句执行超时时间(秒)，0表示不限制
	 */
	protected int execTimeout = 0;
	/**
	 * 行处理器，设置后查询结果的每一行交给各行处理器处理，不再使用结果处理器
	 */
	protected ISwordRowProcessor<?>[] rowProcessors = null;
    /**
     * 构造方法
     */
    public QueryDAO() {
    	
    }
    
    /**
     * 构造方法。
     * @param datasource 数据源名称
     */
    public QueryDAO(String datasource) {
        // Sets the data source name that later calls pass to AbsPersistManager.getInstance.
        dataSource = datasource;
    }

	/**
	 * Runs a literal update with no macro expansion and no filter hooks; key only labels the
	 * performance sample.
	 */
	public int executeUpdateBySql(String key, String sql, String[] tables, SQLParam param) throws SwordBaseCheckedException {
		AbsPersistManager manager = null;
		int i = -1;
		try {
			SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_executeSQL_" + key);
			manager = AbsPersistManager.getInstance(dataSource);
			SwordPersistSession session = manager.getJdbcSession();
			session.setQueryTimeout(execTimeout);
		    i = session.executeUpdate(sql, param);
		} finally {
			if (manager != null) {
				manager.release();
			}
		}
		return i;
	}

    public <T> T queryBySql(String key, 
    		                String sql, 
    		                String[] tables, 
    		                SQLParam param, 
    		                ISwordResultHandler<T> handler)
    		                throws SwordBaseCheckedException {
    	// Saved so the table-based data source switch below lasts only for this query.
    	String orgDs = dataSource;
    	AbsPersistManager psmgr = null;
    	boolean withPageFlag = false;
    	try {
			SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_executeSQL_" + key);

		    //获取datasource
		    String datasourceName = SwordCacheUtils.getDataSourceName(tables);
		    if (datasourceName != null) {
		    	dataSource = datasourceName;
		    }
            psmgr = AbsPersistManager.getInstance(dataSource);
            SwordPersistSession session = psmgr.getJdbcSession();
            session.setQueryTimeout(execTimeout);
            // Rewrites are applied in order: macros first, then ORDER BY, then paging, so paging
            // wraps the already ordered SQL.
            if (param != null) {
            	IDBAdapter adapter = ((SwordDbConnection) session.getConnection()).getAdapter();
            	if (param.getMacroParam() != null && !param.getMacroParam().isEmpty()) {
            		sql = adapter.processMarcoSql(sql, param.getMacroParam());
            	}
            	if (param.getOrerByParams() != null && !param.getOrerByParams().isEmpty()) {
            		sql = adapter.processOrderBySQL(sql, param);
            	}
            	// The page parameter is told which data source ran the query, and withPageFlag
            	// records that paging appended two query parameters.
            	if (param.getPageParam() != null) {
            		param.getPageParam().setDatasource(dataSource);
            		sql = adapter.processPageSQL(key, sql, tables, param);
            		withPageFlag = true;
            	}
            }
	        ISwordPersistenceFilter flt = SwordComponentRef.persistenceManager.getPersistenceInfo().getFilter();
	        if (flt != null) {
            	flt.before(ISwordPersistenceFilter.Type.SELECT, 
        			dataSource == null
               			? SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName()
               	      : dataSource, 
               	    key, sql, tables, param, 1);
	        }
	        //开始查询
	        T value = session.executeQuery(sql, param, rowProcessors == null ? handler : rs -> processRows(rs));

	        //分页查询后移除分页时追加的两个查询参数
	        if (withPageFlag) {
	            // Removes the last query parameter twice, dropping the two appended for paging so
	            // param can be reused; a count of 5 removes index 4, then index 3, leaving 3.
	            param.removeQueryParam(param.getCountParams() - 1);
	            param.removeQueryParam(param.getCountParams() - 1);
	        }
	        // With row processors set processRows returns null, so the after hook is skipped;
	        // otherwise it gets a collection's size or 1 for a single object.
	        if (value != null && flt != null) {
	        	if (value instanceof Collection<?>) {
	        		flt.after(((Collection<?>) value).size());
	        	} else {
	        		flt.after(1);
	        	}
	        }
	        return value;
		} catch (SwordBaseCheckedException ex) {
			// Checked exceptions pass through unchanged; any other exception is wrapped with the
			// SQL key appended to its message.
			throw ex;		//直接抛出该异常
        } catch (Exception ex) {
        	//将其他异常包装为SwordBaseCheckedException抛出
            throw new SwordBaseCheckedException(ex.getMessage() + (key != null?"，SQLKey:" + key:""), ex);
        } finally {
        	// Restored before release so the instance's data source is back even when the query
        	// threw.
        	dataSource = orgDs;
        	if (psmgr != null) {
        		psmgr.release();
        	}
			SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }
    
    
    public List<Map<String,Object>> queryMapListBySql(String key, String sql, String[] tables, SQLParam param) throws SwordBaseCheckedException {
        // Skips the key lookup; key is used only for labels, paging and error messages.
        return queryBySql(key, sql, tables, param, new MapListHandler());
    }

    public <T> T queryByKey(String key, SQLParam param, ISwordResultHandler<T> handler) throws SwordBaseCheckedException {
        // Unknown keys throw before any connection is taken; otherwise the configured key, SQL and
        // tables go to queryBySql.
        SwordSQL sqlInfo = SwordPersistenceUtils.getSQLManager().getSQLByKey(key);
        if (sqlInfo == null) {
        	throw new SwordBaseCheckedException("没有找到sqlKey为" + key + "的配置信息");
        }

        return queryBySql(sqlInfo.key, sqlInfo.sql, sqlInfo.tables, param, handler);
    }
    
	public Object queryColumnByKey(String key, SQLParam param, int columnIndex) throws SwordBaseCheckedException {
		return queryByKey(key, param, new FieldHandler(columnIndex));
	}

	public List<?> queryColumnListByKey(String key, SQLParam param, int columnIndex) throws SwordBaseCheckedException {
		return queryByKey(key, param, new FieldListHandler(columnIndex));
	}

	public <T extends IPersistObject> T queryPOByKey(String key, SQLParam param, Class<T> poClass) throws SwordBaseCheckedException {
		// Cast narrows the handler's result to the caller's persist object type.
		return (T) queryByKey(key, param, new PoHandler<>(poClass));
	}

	public <T extends IPersistObject> List<T> queryPOListByKey(String key, SQLParam param, Class<T> poClass) throws SwordBaseCheckedException {
		return queryByKey(key, param, new PoListHandler<>(poClass));
	}

	public <T extends IValueObject> T queryVOByKey(String key, SQLParam param, Class<T> voClass) throws SwordBaseCheckedException {
		// Same pattern as queryPOByKey, but builds value objects with VoHandler.
		return (T) queryByKey(key, param, new VoHandler<>(voClass));
	}

	public <T extends IValueObject> List<T> queryVOListByKey(String key, SQLParam param, Class<T> voClass) throws SwordBaseCheckedException {
		return queryByKey(key, param, new VoListHandler<>(voClass));
	}

	public Map<String, Object> queryMapByKey(String key, SQLParam param) throws SwordBaseCheckedException {
		return queryByKey(key, param, new MapHandler());
	}

	public List<Map<String, Object>> queryMapListByKey(String key, SQLParam param) throws SwordBaseCheckedException {
		return queryByKey(key, param, new MapListHandler());
	}

	
	public void setExecTimeout(int seconds) {
		execTimeout = seconds;
	}

	/**
	 * Once a non-null array is set, every later query on this instance ignores its handler and
	 * returns null.
	 */
	public void setRowProcessors(ISwordRowProcessor<?>[] rowProcessors) {
		this.rowProcessors = rowProcessors;
	}

	/**
	 * 将每一行交给各行处理器(行对象由行处理器自行生成，传入null)，结束时调用各行处理器的end
	 * 
	 * @return null
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <T> T processRows(ResultSet rs) throws SQLException {
		// Each row goes to every processor in array order before the cursor moves to the next row.
		while (rs.next()) {
			for (ISwordRowProcessor processor : rowProcessors) {
				processor.processor(rs, null);
			}
		}
		// end runs on each processor after the last row, also when the result had no rows.
		for (ISwordRowProcessor<?> processor : rowProcessors) {
			processor.end(rs);
		}
		return null;
	}

	public void setDatasouceName(String dsname) {
		// Same field the constructor sets; queryBySql may still override it per query when the
		// tables map to another data source.
		dataSource = dsname;
	}

}

/*
 * Implements the write side of the persistence service on top of the query DAO: keyed and literal
 * batch updates, single updates, stored procedure and temporary job calls, persist-object insert,
 * update and delete, and commit or rollback for one data source or all. Most operations follow the
 * same shape: start a performance sample, obtain an AbsPersistManager for the inherited dataSource
 * field, take its JDBC session, apply execTimeout, run the work, then in finally release the
 * manager and stop the sample. SQL text is looked up by key through the SQL manager. Macro
 * parameters are expanded by the adapter of the session's connection. When a global persistence
 * filter is configured, it gets before and after hooks around statement execution.
 */
package com.zaldavan.sword.persistence.dao;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordPersistenceFilter;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordPerformanceUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.persistence.base.AbsPersistManager;
import com.zaldavan.sword.persistence.database.adapter.DBAdapterFactory;
import com.zaldavan.sword.persistence.database.adapter.IDBAdapter;
import com.zaldavan.sword.persistence.database.handler.SwordDbConnection;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 数据持久类,提供的数据持久原始方法
 * 
 */
public final class PersistenceDAO extends QueryDAO implements IPersistenceService {
	/**
	 * Leaves dataSource null; filter hooks then report the configured default data source name in
	 * its place.
	 */
	public PersistenceDAO() {
		
	}
	
	/**
	 * 构造方法。
	 * @param dataSource 数据源名称
	 */
	public PersistenceDAO(String dataSource) {
	    // Stores the name in the inherited dataSource field that every operation passes to
	    // AbsPersistManager.getInstance.
	    super(dataSource);
	}
	
    /**
     * Adds one batch entry per element of params and runs them as one executeBatch, returning that
     * count. Macro expansion is done once, from the first parameter, so every entry shares that
     * expanded SQL and macro values in later params are not applied. The filter's before hook runs
     * once per parameter with params.size() as the batch size; its after hook runs once with the
     * total.
     */
    public int executeBatchByKey(String sqlKey, Collection<SQLParam> params)
            throws SwordBaseCheckedException {
        AbsPersistManager manager = null;
        try {
        	SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_executeBatchByKey_" + sqlKey);
            String sql = null;
            // The key is resolved before the manager is acquired, so an unknown key throws while
            // manager is still null and finally has nothing to release.
            SwordSQL sqlObject = SwordPersistenceUtils.getSQLManager().getSQLByKey(sqlKey);
            if (sqlObject == null) {
                throw new SwordBaseCheckedException("没有找到sqlKey为" + sqlKey + "的配置信息");
            }
            
            //过滤
            ISwordPersistenceFilter flt = SwordComponentRef.persistenceManager.getPersistenceInfo().getFilter();
            manager = AbsPersistManager.getInstance(dataSource);
            SwordPersistSession session = manager.getJdbcSession();
            session.setQueryTimeout(execTimeout);
            // With an empty collection the loop adds nothing and executeBatch runs with no
            // entries.
            for (SQLParam param : params) {
                //宏变量只按第一个参数转化一次sql
                if (sql == null) {
                    sql = sqlObject.sql;
                    //如果有宏变量，则需转化sql
           	        if (param != null && param.getMacroParam() != null && 
           	    		param.getMacroParam().size() > 0) {
	    			    // The adapter comes from the live session connection, so macro syntax
	    			    // matches the database actually being used.
	    			    IDBAdapter adater = ((SwordDbConnection)session.getConnection()).getAdapter();
	    			    sql = adater.processMarcoSql(sql, param.getMacroParam());
           	        }
                }
                if (flt != null) {
                    flt.before(sqlObject.type, 
                    	this.dataSource == null 
                    			? SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName()
                    		  : this.dataSource, 
                    	sqlKey, sql, sqlObject.tables, param, params.size());
                }
                // The filter sees each entry before it is queued, but nothing reaches the database
                // until executeBatch below.
                session.addBatch(sql, param);
            }
            int count = session.executeBatch();
            if (flt != null) {
                flt.after(count);
            }
            return count;
        } finally {
        	// Null when the lookup threw first, in which case no release is needed.
        	if (manager != null) {
        		manager.release();
        	}
        	SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }

    /**
     * Runs the i-th statement with the i-th parameter as one JDBC batch; with a null parameter list
     * every statement runs without parameters. The filter sees each statement with the batch size,
     * and its after hook the combined count.
     */
    public int executeBatchBySQLs(List<SwordSQL> sqls, List<SQLParam> params) throws SwordBaseCheckedException {
        AbsPersistManager manager = null;
        try {
            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_executeBatchBySQLs");
            ISwordPersistenceFilter flt = SwordComponentRef.persistenceManager.getPersistenceInfo().getFilter();
            manager = AbsPersistManager.getInstance(dataSource);
            SwordPersistSession session = manager.getJdbcSession();
            session.setQueryTimeout(execTimeout);
            for (int i = 0; i < sqls.size(); i++) {
                SwordSQL sqlObject = sqls.get(i);
                // params.get(i) requires params to have at least as many elements as sqls; a
                // shorter list throws IndexOutOfBoundsException from List.get.
                SQLParam param = params == null ? null : params.get(i);
                if (flt != null) {
                    flt.before(sqlObject.type,
                    	this.dataSource == null
                    			? SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName()
                    		  : this.dataSource,
                    	sqlObject.key, sqlObject.sql, sqlObject.tables, param, sqls.size());
                }
                // No macro expansion is done here; each SwordSQL's text is queued exactly as
                // stored.
                session.addBatch(sqlObject.sql, param);
            }
            int count = session.executeBatch();
            if (flt != null) {
                flt.after(count);
            }
            return count;
        } finally {
        	if (manager != null) {
        		manager.release();
        	}
        	SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }

	/**
	 * Runs one configured statement as an update and returns its row count. The filter gets a
	 * batch size of 1 and sees the SQL after macro expansion.
	 */
	public int executeByKey(String sqlKey, SQLParam param)throws SwordBaseCheckedException {
	    AbsPersistManager manager = null;
		try {
			SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_executeByKey_" + sqlKey);
            SwordSQL sqlObject = SwordPersistenceUtils.getSQLManager().getSQLByKey(sqlKey);
            if (sqlObject == null) {
            	throw new SwordBaseCheckedException("没有找到sqlKey为" + sqlKey + "的配置信息");
            }

            manager = AbsPersistManager.getInstance(dataSource);
			SwordPersistSession session = manager.getJdbcSession();
			session.setQueryTimeout(execTimeout);
			// sql starts as the configured text and is replaced only when the parameter carries at
			// least one macro entry.
			String sql = sqlObject.sql;
	        //如果有宏变量，则需转化sql
			if (param != null && param.getMacroParam() != null && 
				param.getMacroParam().size() > 0) {
				// Needs the session first because the adapter is taken from its connection, which
				// is why the session is opened before expansion.
				IDBAdapter adater = ((SwordDbConnection)session.getConnection()).getAdapter();
				sql = adater.processMarcoSql(sql, param.getMacroParam());
		    }
			
			//过滤
			ISwordPersistenceFilter flt = SwordComponentRef.persistenceManager.getPersistenceInfo().getFilter();
			if (flt != null) {
				flt.before(sqlObject.type, 
					this.dataSource == null 
							? SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName()
						  : this.dataSource, 
						sqlKey, sql, sqlObject.tables, param, 1);
			}
			
            // The count passed to the after hook is the same value returned to the caller.
            int count = session.executeUpdate(sql, param);
            if (flt != null) {
            	flt.after(count);
            }
            
			return count;
		} finally {
			if (manager != null) {
				manager.release();	
			}
			SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
		}
	}
	   
    /**
     * Calls a procedure by name and returns its output values. Unlike the update methods, the
     * filter's before hook runs before the manager is acquired, with a null key and null tables
     * and the name passed where SQL text goes; the after hook gets the number of values returned.
     */
    public List<Object> executeProcedure(String name, SQLParam param) throws SwordBaseCheckedException {
        AbsPersistManager manager = null;
        List<Object> value = null;
        try {
            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_executeProcedure_" + name);
            //filter
            ISwordPersistenceFilter flt = SwordComponentRef.persistenceManager.getPersistenceInfo().getFilter();
            if (flt != null) {
            	flt.before(ISwordPersistenceFilter.Type.PROCEDURE,  
                    this.dataSource == null 
                      	 ? SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName()
                       : this.dataSource, null, name, null, param, 1);
            }
            manager = AbsPersistManager.getInstance(dataSource);
            SwordPersistSession session = manager.getJdbcSession();
            session.setQueryTimeout(execTimeout);
            value = session.executeProcedure(name, param);
            if (flt != null) {
            	flt.after(value.size());
            }
        } finally {
            if (manager != null) {
                manager.release();
            }
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
	    // Returned after finally, so the manager is already released when the caller receives the
	    // values.
	    return value;
    }

    /**
     * The configured SQL text for the key is handed to executeProcedure as the name, so the filter
     * and session receive that text rather than the key.
     */
    public List<Object> executeProcedureByKey(String sqlKey, SQLParam param) throws SwordBaseCheckedException {
        SwordSQL sqlObject = SwordPersistenceUtils.getSQLManager().getSQLByKey(sqlKey);
        if (sqlObject == null) {
            throw new SwordBaseCheckedException("没有找到sqlKey为" + sqlKey + "的配置信息");
        }
        return executeProcedure(sqlObject.sql, param);
    }

    /**
     * The adapter is picked by the database type of the named data source, read from metadata
     * rather than from an open connection, because the job text must exist before a session is
     * opened. A submitted job block is run with no parameters, since param was already consumed
     * while building it; a plain call statement binds param.
     */
    public void executeTempJob(String sql, SQLParam param) throws SwordBaseCheckedException {
        // Reads the database type of the named data source from its metadata, then picks the
        // adapter for that type.
        int dbType = SwordComponentRef.persistenceManager.getDsManager().getDsByName(dataSource).getDatabaseMetaInfo().getType();
        IDBAdapter adater = DBAdapterFactory.getAdapter(dbType);
        try {
            sql = adater.createTempJob(sql, param);
            // A job text that is a plain call statement binds the parameters; a submitted block already holds them.
            executeProcedure(sql, sql.startsWith("{call ") ? param : null);
        } catch (SQLException ex) {
            // Wraps the SQLException raised while building the job text, keeping its message and
            // attaching it as the cause.
            throw new SwordBaseCheckedException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Resolves the key to its configured SQL text and delegates to executeTempJob; an unknown key
     * throws before any adapter is chosen.
     */
    public void executeTempJobByKey(String sqlKey, SQLParam param) throws SwordBaseCheckedException {
    	SwordSQL sqlObject = SwordPersistenceUtils.getSQLManager().getSQLByKey(sqlKey);
    	if(sqlObject==null)throw new SwordBaseCheckedException("没有找到sqlKey为"+sqlKey+"的配置信息");
        executeTempJob(sqlObject.sql,param);
    }

    public int insertPO(IPersistObject po) throws SwordBaseCheckedException {
    	// Read before the manager is acquired, so a null po throws with nothing to release; the
    	// table name only labels the performance sample.
    	String tablename = getTablename4PO(po);
    	
        AbsPersistManager manager = null;
        try {
            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_insertPO_" + tablename);
            manager = AbsPersistManager.getInstance(dataSource);
            // Returns the manager's insert count directly; the filter is not consulted for
            // persist-object operations.
            return manager.insert(po);
        } finally {
            if (manager != null) {
                manager.release();    
            }
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }
    
    public int insertPOs(Collection<? extends IPersistObject> pos) throws SwordBaseCheckedException {
    	// Only the first element's table name is used, and only as the performance label; a null
    	// or empty collection throws before any database work.
    	String tablename = getTablename4POs(pos);
    	
        AbsPersistManager manager = null;
        try {
        	SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_insertPOs_" + tablename);
            manager = AbsPersistManager.getInstance(dataSource);
            return manager.insert(pos);
        } finally {
            if (manager != null) {
                manager.release();    
            }
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }
    
    public int updatePO(IPersistObject po) throws SwordBaseCheckedException {
    	String tablename = getTablename4PO(po);
    	
        AbsPersistManager manager = null;
        // The -1 is never returned: either update assigns count or its exception propagates out
        // before the return.
        int count = -1;
        try {
        	SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_updatePO_" + tablename);
            manager = AbsPersistManager.getInstance(dataSource);
            // The manager builds the statement from the persist object itself; no SQL key or
            // filter is involved.
            count = manager.update(po);
        } finally {
            if (manager != null) {
                manager.release();    
            }
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
        return count;
    }

    public int updatePOs(Collection<? extends IPersistObject> pos) throws SwordBaseCheckedException {
    	String tablename = getTablename4POs(pos);
    	
        AbsPersistManager manager = null;
        int count = -1;
        try {
        	SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_updatePOs_" + tablename);
            manager = AbsPersistManager.getInstance(dataSource);
    		// Single call for the whole collection; how it is grouped into statements is left to
    		// the manager.
    		count = manager.update(pos);
        } finally {
            if (manager != null) {
                manager.release();    
            }
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
        return count;
    }

    public int deletePO(IPersistObject po) throws SwordBaseCheckedException {
    	String tablename = getTablename4PO(po);
    	
        AbsPersistManager manager = null;
        int count = -1;
        try {
        	SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_deletePO_" + tablename);
            manager = AbsPersistManager.getInstance(dataSource);
            // Same shape as updatePO: count is replaced by the manager's delete count or an
            // exception escapes.
            count = manager.delete(po);
        } finally {
            if (manager != null) {
                manager.release();    
            }
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    	return count;
    }

    public int deletePOs(Collection<? extends IPersistObject> pos) throws SwordBaseCheckedException {
    	String tablename = getTablename4POs(pos);
    	
        AbsPersistManager manager = null;
        int count = -1;
        try {
        	SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_deletePOs_" + tablename);
            manager = AbsPersistManager.getInstance(dataSource);
            // The whole collection goes to the manager in one call; the label uses the first
            // element's table.
            count = manager.delete(pos);
        } finally {
            if (manager != null) {
                manager.release();    
            }
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
        return count;
    }

    private String getTablename4PO(IPersistObject po) throws SwordBaseCheckedException {
    	if(po == null) 
    		throw new SwordBaseCheckedException("PO不能为空");
    	// Rejects null with a checked exception so callers fail before a manager is acquired.
    	return po.getTableName();
    }
    private String getTablename4POs( Collection<? extends IPersistObject> pos) throws SwordBaseCheckedException {
    	if(pos == null || pos.size() == 0) 
    		throw new SwordBaseCheckedException("PO数组不能为空");
    	// Which element comes first follows the collection's iteration order, so for unordered
    	// sets the label's table may vary.
    	IPersistObject po = pos.iterator().next();
    	return po.getTableName();
    }
    
    /**
     * 依照数据库最原始的语句进行查找和更新
     * @param po 持久对象
     * @param condition 传入的where条件字句
     * @param param 传入的where字句中的变化字段数值
     * @return 修改的条数
     */
    public int updatePOWithSQLExpr(IPersistObject po,String condition,
                                   BaseDataElement<?>[] param) throws SwordBaseCheckedException{
    	// Uses the same performance label as updatePO, so both kinds of update are sampled
    	// together under one name.
    	String tablename = getTablename4PO(po);
    	
        AbsPersistManager manager = null;
        int count = -1;
        try {
        	SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_updatePO_" + tablename);
            manager = AbsPersistManager.getInstance(dataSource);
            // condition and param go to the manager unchanged; this method neither checks nor
            // binds them.
            count = manager.update(po,condition,param);
        } finally {
            if (manager != null) {
                manager.release();    
            }
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
        return count;
    }
    
	/**
     * @see com.zaldavan.sword.kernel.base.persistence.IPersistenceService#commit()
     */
    public void commit() throws SwordBaseCheckedException {
        AbsPersistManager manager = null;
        try {
            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_commitTransaction_" + dataSource);
            // Commits only the transaction held for this instance's data source; other data
            // sources are untouched.
            manager = AbsPersistManager.getInstance(dataSource);
            manager.commit();
        } finally {
            if (manager != null) {
                manager.release();
            }
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }
    
    public void commitAll() throws SwordBaseCheckedException {
    	try {
    		SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_commitTransaction");
			// Works through the shared resource manager with both arguments null rather than
			// through a per-data-source manager, so no manager is acquired or released here.
			SwordComponentRef.persistenceManager.getResourceManager().release(null, null);
		} finally {
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
		}
    }
    
    /**
     * @see com.zaldavan.sword.kernel.base.persistence.IPersistenceService#rollback()
     */
    public void rollback() throws SwordBaseCheckedException {
        AbsPersistManager manager = null;
        try {
            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_rollbackTransaction_" + dataSource);
            manager = AbsPersistManager.getInstance(dataSource);
            // Rolls back only this data source's transaction; rollbackAll covers every data
            // source.
            manager.rollback();
        } finally {
            if (manager != null) {
                manager.release();
            }
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }
    
    /**
     * Whether this data source's connection in the current session has run updates that are not
     * yet committed or rolled back; procedure calls do not count.
     */
    public boolean dataChanged() throws SwordBaseCheckedException {
        // Unlike the other operations, no performance sample is taken here.
        AbsPersistManager manager = null;
        try {
            manager = AbsPersistManager.getInstance(dataSource);
            // Reads the flag from the connection behind the session, so the answer covers all work
            // on that connection, not just this DAO instance.
            return ((SwordDbConnection) manager.getJdbcSession().getConnection()).isDataChanged();
        } finally {
            if (manager != null) {
                manager.release();
            }
        }
    }

    public void rollbackAll() throws SwordBaseCheckedException {
    	try {
    		SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_rollbackTransaction");
			// Passes null for all three arguments to the resource manager's cancel; no
			// per-data-source manager is involved.
			SwordComponentRef.persistenceManager.getResourceManager().cancel(null, null, null);
		} finally {
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
		}
    }

}

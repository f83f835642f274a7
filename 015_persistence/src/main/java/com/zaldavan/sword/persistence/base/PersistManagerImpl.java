/*
 * Carries out inserts, updates and deletes of persist objects over one SwordPersistSession,
 * created at construction for either the default or a named data source. Each write first stamps a
 * timestamp field when the object has one. It then builds SQL and bound values with SQLUtils,
 * tells the configured filter about the statement, executes it, and reports the row count to the
 * filter afterwards. Collection variants queue one statement per non-null object with addBatch and
 * run them all with a single executeBatch. Commit and rollback act on the session's connection,
 * and release closes the session and drops the reference.
 */
package com.zaldavan.sword.persistence.base;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.DateDE;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordPersistenceFilter;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordDataElementUtils;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.persistence.dao.SwordPersistSession;
import com.zaldavan.sword.persistence.database.handler.SwordSQLException;
import com.zaldavan.sword.persistence.util.SQLUtils;

import java.sql.SQLException;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;

public class PersistManagerImpl extends AbsPersistManager {
    
	/**
	 * Shared by every operation and by commit and rollback; it is null after release.
	 */
	SwordPersistSession session;
	/**
	 * A null value selects the default session, and filter calls then report the default data
	 * source name from the persistence info instead.
	 */
	String dataSource=null;
	protected PersistManagerImpl() throws SwordBaseCheckedException {
		 init();
	}
	protected PersistManagerImpl(String dataSource) throws SwordBaseCheckedException {
		this.dataSource=dataSource;
		 init();
	}
	private void init() throws SwordBaseCheckedException{
		if(this.dataSource==null){
			session = new SwordPersistSession();
		}else{
			session = new SwordPersistSession(this.dataSource);
		}
		
	}
	/**
	 * @return the session
	 */
	@Override
	public SwordPersistSession getJdbcSession() {
		return session;
	}
	@Override
	public void release() throws SwordSQLException {
		// The null check makes repeated release calls harmless, because only the first one closes
		// the session.
		if(session!=null){
			session.close();
			session=null;
		}
		
	}
	@Override
	public int insert(IPersistObject po) throws SwordBaseCheckedException {
		// The timestamp is set before the SQL is generated, so the SQL and parameters are built
		// from the already-stamped object.
		if(po.hasLrrq()) {
			Date lrrq = SwordDateUtils.convertCalendarToDate(SwordDateUtils.getSystemCurrentTime());//取当前时间
			po.updateLrrq((DateDE)((DateDE) SwordDataElementUtils.getDeTypeTemplate("LRRQ")).newInstance(lrrq));
		}
		// Capacity is sized to the object's field count, which is the most values an insert of one
		// row can bind.
		SQLParam parameter = new SQLParam(po.fields().length);
		String sql = SQLUtils.getInsertSQL(po,  parameter, null, null);
		ISwordPersistenceFilter filter=SwordComponentRef.persistenceManager.getPersistenceInfo().getFilter();
		// The filter receives the resolved data source name, the table, the SQL with its bound
		// values, and a statement count of 1.
		if(filter!=null)	filter.before(ISwordPersistenceFilter.Type.INSERT,this.dataSource==null?SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName():this.dataSource, null, sql, new String[]{po.getTableName()}, parameter,1);
		int rowCount = session.executeUpdate(sql,parameter);
		parameter.clearParams();
		if(filter!=null)	filter.after(rowCount);
		return rowCount;
	}
	
	
	@Override
	public int insert(Collection<? extends IPersistObject> listPos) throws SwordBaseCheckedException {
		ISwordPersistenceFilter filter=SwordComponentRef.persistenceManager.getPersistenceInfo().getFilter();
		String sql = null;
		BitSet preInsertState = null;
		DateDE lrrq=null;
		for(IPersistObject po:listPos){
			if(po==null) continue;
			if(po.hasLrrq()){
				// One timestamp is created lazily, on the first object that has the field, and
				// shared. Every stamped row in the batch therefore gets the same time.
				if(lrrq==null){
					Date date = SwordDateUtils.convertCalendarToDate(SwordDateUtils.getSystemCurrentTime());//取当前时间
					lrrq=(DateDE)((DateDE) SwordDataElementUtils.getDeTypeTemplate("LRRQ")).newInstance(date);
				}
				po.updateLrrq(lrrq);
			}
			SQLParam parameter= new SQLParam(po.fields().length);
			// The first object gets null state and null SQL. Each later object gets the previous
			// object's insert state and the SQL built for it.
			sql = SQLUtils.getInsertSQL( po, parameter,preInsertState,sql);
			// This is read after the SQL for the current object is built, so the next iteration
			// compares against this object.
			preInsertState = po.getInsertState();
			// The count passed is listPos.size(), which includes any null entries skipped above.
			if(filter!=null) filter.before(ISwordPersistenceFilter.Type.BATCH_INSERT,this.dataSource==null?SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName():this.dataSource, null, sql, new String[]{po.getTableName()}, parameter,listPos.size());
			session.addBatch(sql,parameter);
			parameter.clearParams();
		}
		// Statements are sent only here. An exception thrown earlier in the loop leaves the queued
		// statements unexecuted by this method.
		int rowCount = session.executeBatch();
		if(filter!=null) filter.after(rowCount);
		return rowCount;
	}
	
	@Override
	public int update(IPersistObject po) throws SwordBaseCheckedException {
		return  update(po,null,null);
	}
	@Override
	public int update(IPersistObject po,String sqlWhereExpr,BaseDataElement<?>[] sqlWhereParameters) throws SwordBaseCheckedException {
		if(po.hasXgrq()){
			Date date = SwordDateUtils.convertCalendarToDate(SwordDateUtils.getSystemCurrentTime());//取当前时间
			po.updateXgrq((DateDE)((DateDE) SwordDataElementUtils.getDeTypeTemplate("XGRQ")).newInstance(date));
		}
		
		// Sizing example: 3 changed fields plus 2 where values gives room for 5 values.
		SQLParam parameter= new SQLParam(po.getUpdateState().cardinality()+(sqlWhereParameters!=null?sqlWhereParameters.length:0));
		String sql = SQLUtils.getUpdateSQL(po,sqlWhereExpr, parameter,null,null);
		// Where values are added after getUpdateSQL has filled the changed-field values, matching
		// placeholder order. They are bound only when both the expression and the array are
		// non-null.
		if(sqlWhereExpr!=null && sqlWhereParameters!=null){
			for(BaseDataElement<?> whereParameter:sqlWhereParameters){
				parameter.addParam(whereParameter.value);
			}
		}
		ISwordPersistenceFilter filter=SwordComponentRef.persistenceManager.getPersistenceInfo().getFilter();
		if(filter!=null)	filter.before(ISwordPersistenceFilter.Type.BATCH_UPDATE,this.dataSource==null?SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName():this.dataSource, null, sql, new String[]{po.getTableName()}, parameter,1);
		int rowCount = session.executeUpdate(sql,parameter);
		parameter.clearParams();
		if(filter!=null)	filter.after(rowCount);
		return rowCount;
	}


	@Override
	public int update(Collection<? extends IPersistObject> listPos) throws SwordBaseCheckedException {
		ISwordPersistenceFilter filter=SwordComponentRef.persistenceManager.getPersistenceInfo().getFilter();
		String sql = null;
		BitSet preUpdateState = null; //BitSet有特殊性，这里只能用null或者上一次的BitSet
		DateDE xgrq=null;
		for(IPersistObject po:listPos){
			if(po==null) continue;
			if(po.hasXgrq()) {
				if(xgrq==null){
					Date date = SwordDateUtils.convertCalendarToDate(SwordDateUtils.getSystemCurrentTime());//取当前时间
					xgrq=(DateDE)((DateDE) SwordDataElementUtils.getDeTypeTemplate("XGRQ")).newInstance(date);
				}
				po.updateXgrq(xgrq);
				
			}
			// Each object gets its own parameter holder, filled by getUpdateSQL from that object's
			// update state.
			SQLParam parameter= new SQLParam(5+po.getPrimaryKey().length);	 //假设修改率更新5个字段+主键字段
				// No where expression is passed, so each row is targeted the way getUpdateSQL
				// builds it from the object alone.
				sql = SQLUtils.getUpdateSQL(po,null, parameter,preUpdateState,sql);
				preUpdateState = po.getUpdateState();
			if(filter!=null) filter.before(ISwordPersistenceFilter.Type.BATCH_UPDATE,this.dataSource==null?SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName():this.dataSource, null, sql, new String[]{po.getTableName()}, parameter,listPos.size());
			session.addBatch(sql,parameter);
			parameter.clearParams();
		}
		int rowCount = session.executeBatch();
		if(filter!=null) filter.after(rowCount);
		return rowCount;
		
	}
	
	@Override
	public int delete(Collection<? extends IPersistObject> listPos) throws SwordBaseCheckedException {
		// One parameter holder is reused for every object. Clearing it at the end of each
		// iteration keeps one object's key values from carrying into the next.
		SQLParam parameter = new SQLParam();
		ISwordPersistenceFilter filter=SwordComponentRef.persistenceManager.getPersistenceInfo().getFilter();
		String sql= null;
		String preTableName=null;
		for(IPersistObject po:listPos){
			if(po==null) continue;
			BaseDataElement<?>[] pkDes=po.getPrimaryKey();
			// The previous object's table name and SQL are passed along with the current object.
			sql = SQLUtils.getDeleteByPKSQL(po, preTableName,sql);
			preTableName=po.getTableName();
			for(BaseDataElement<?> de:pkDes){
				// A null key value throws before this object is queued, and executeBatch is never
				// reached.
				if(de.value==null) throw new SwordBaseCheckedException("删除要求主键列"+preTableName+"."+de.getDeName()+"值不能为空");
				parameter.addParam(de.value);
			}
			if(filter!=null) filter.before(ISwordPersistenceFilter.Type.BATCH_DELETE,this.dataSource==null?SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName():this.dataSource, null, sql, new String[]{po.getTableName()}, parameter,listPos.size());
			session.addBatch(sql,parameter);
			parameter.clearParams();
		}
		int rowCount = session.executeBatch();
		if(filter!=null) filter.after(rowCount);
		return rowCount;
	}
	@Override
	public int delete(IPersistObject po) throws SwordBaseCheckedException {
		ISwordPersistenceFilter filter=SwordComponentRef.persistenceManager.getPersistenceInfo().getFilter();
		SQLParam parameter = new SQLParam();
		String sql = SQLUtils.getDeleteByPKSQL(po,null,null);
		// Key values are bound in getPrimaryKey order. Any null value aborts the delete before the
		// filter or the session is called.
		for(BaseDataElement<?> de:po.getPrimaryKey()){
			if(de.value==null) throw new SwordBaseCheckedException("删除要求主键列"+po.getTableName()+"."+de.getDeName()+"值不能为空");
			parameter.addParam(de.value);
		}
		if(filter!=null) filter.before(ISwordPersistenceFilter.Type.BATCH_DELETE,this.dataSource==null?SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName():this.dataSource, null, sql, new String[]{po.getTableName()}, parameter,1);
		int rowCount = session.executeUpdate(sql,parameter);
		parameter.clearParams();
		if(filter!=null) filter.after(rowCount);
		return rowCount;
	}
	@Override
	public void commit() throws SwordBaseCheckedException {
		try {
			// Only the session's connection is committed. A SQLException is wrapped together with
			// the data source name.
			session.getConnection().commit();
		} catch (SQLException e) {
			throw new SwordBaseCheckedException("提交数据库"+this.dataSource+"的事务时发生错误:"+e.getMessage(),e);
		}
	}
	@Override
	public void rollback() throws SwordBaseCheckedException {
		try {
			// This mirrors commit: only the session's connection is rolled back, and a failure is
			// wrapped the same way.
			session.getConnection().rollback();
		} catch (SQLException e) {
			throw new SwordBaseCheckedException("回滚数据库"+this.dataSource+"的事务时发生错误:"+e.getMessage(),e);
		}	
	}
	
}

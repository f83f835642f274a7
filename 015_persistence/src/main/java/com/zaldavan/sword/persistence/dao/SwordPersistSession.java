/*
 * Runs SQL against one pooled JDBC connection: parameterised and plain queries whose result sets
 * are handed to a result handler, updates, stored procedure calls, and batches. Each constructor
 * opens the connection and reads the database type from the data source metadata. Every
 * SQLException or NullPointerException is rethrown through SQLExceptionUtils, tagged with that
 * type, the data source name and usually the SQL text. Statements are kept in fields and reused or
 * replaced across calls until close(). Batched work is buffered in an inner Batch and flushed
 * automatically every 800 additions, and a final executeBatch() call returns the total row count.
 */
package com.zaldavan.sword.persistence.dao;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordDbConnection;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.persistence.database.handler.SwordConnectionFactory;
import com.zaldavan.sword.persistence.database.handler.SwordDbConnection;
import com.zaldavan.sword.persistence.database.handler.SwordSQLException;
import com.zaldavan.sword.persistence.util.ConvertUtils;
import com.zaldavan.sword.persistence.util.SQLExceptionUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SwordPersistSession
{
    /**
     * Always an ISwordDbConnection; the getConnection() return shows this interface is also a
     * java.sql.Connection.
     */
    private ISwordDbConnection conn =null;   
    /**
     * Stays 0 if the connection or metadata lookup throws, so errors raised in a constructor are
     * built with type 0.
     */
    private int dbType=0;
    private final String dataSourceName;
    /**
     * Row limit, fetch size and timeout are applied to a statement only when positive; 0 leaves
     * the driver's setting in place.
     */
    private int maxRows=0;
    private int fetchSize = 0;
    private int queryTimeout = 0;
    private PreparedStatement prepStatement=null;
    private Statement statement = null;
    /**
     * Plain-SQL batch statement, shared with Batch and reset to null by Batch.cleanupBatch().
     */
    private Statement batchStatement = null;
    private CallableStatement callStatement = null;
    private Batch batch = null;
    
    /**
     * Number of addBatch calls after which the pending batch is executed automatically.
     */
    private final int BATCH_SIZE = 800;
    /**
     * Counts addBatch calls since the last executeBatch, which resets it to 0.
     */
    private int batchIndex = 0;
    /**
     * Rows already counted by automatic flushes, added into the next executeBatch result.
     */
    private int batchRows = 0;
    
	public SwordPersistSession() throws SwordSQLException {		
		this.dataSourceName=null;		
		try {
			// Passes no data source name, so both the connection and the metadata come from the
			// default source that null selects.
			Connection con = SwordConnectionFactory.getConnection();
			this.dbType=SwordComponentRef.persistenceManager.getDsManager().getDsByName(null).getDatabaseMetaInfo().getType();
			this.conn = (ISwordDbConnection)con;
			
		} catch (SQLException e) {
			throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,e.getMessage(),e);
		}
	}
   
   public SwordPersistSession(String dataSourceName) throws SwordSQLException 
   {
	    this.dataSourceName=dataSourceName;
	    try {
	    	Connection con = SwordConnectionFactory.getConnection(this.dataSourceName);
	    	this.dbType=SwordComponentRef.persistenceManager.getDsManager().getDsByName(dataSourceName).getDatabaseMetaInfo().getType();
	    	this.conn = (ISwordDbConnection)con;	
	    } catch (SQLException e) {
	    	throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,e.getMessage(),e);
	    }
    }
    
    /**
     * Hands out the session's own connection, not a copy, so callers share its transaction state.
     */
    public Connection getConnection()
    {
        return this.conn;
    }
    
    public int getFetchSize() {
    	return fetchSize;
    }
 
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/**
	 * 设置语句执行超时时间(秒)，0表示不限制
	 */
	public void setQueryTimeout(int queryTimeout) {
		this.queryTimeout = queryTimeout;
	}

	/**
	 * Binds param to a fresh PreparedStatement, runs it, and returns whatever the handler builds
	 * from the ResultSet. The ResultSet is closed in finally even when the handler throws.
	 */
	public <T> T executeQuery(final String sql,SQLParam param,ISwordResultHandler<T> processor) throws SwordBaseCheckedException {
		T result=null;
		ResultSet rs=null;
    	try {
    		// Each call closes the previous prepStatement before replacing it. The last
    		// statement is closed by close().
    		closeStmt(prepStatement);
    		prepStatement = this.conn.prepareStatement(sql);
    	 	if (param!=null) {
 	    		ConvertUtils.setStatementParameter(prepStatement, param);
    		}
		    if(maxRows>0){
		    	prepStatement.setMaxRows(maxRows);
		    }
		    if(this.fetchSize>0) {
		    	prepStatement.setFetchSize(this.fetchSize);
		    }
		    if(queryTimeout>0) prepStatement.setQueryTimeout(queryTimeout);
	    	rs = prepStatement.executeQuery();
	    	result=(T)processor.handleResult(rs);
	    } catch (SQLException e) {		
			// The bound parameters are added to the message on a new line only when param is
			// non-null.
			throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,sql,e.getMessage() + ((param==null) ? "" : "\n" + param.toString() ),e);
		}  
    	catch (java.lang.NullPointerException ex)
    	{
    		// Wraps the NullPointerException in an SQLException with a fixed message so callers
    		// get the same exception type as for database errors.
    		SQLException ne=new SQLException("\u6570\u636e\u5e93\u5904\u7406\u4e2d\u51fa\u73b0\u7a7a\u6307\u9488!",ex);
    		throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,sql,ne.getMessage(),ne);
    	}
    	finally {
    		closeRs(rs);
    		rs=null;
    	}
    	return result;
    }

    /**
     * Unlike the parameterised form, reuses one Statement for every call and only creates it on
     * the first call; the SQL goes to executeQuery each time.
     */
    public <T> T executeQuery(final String SQL, ISwordResultHandler<T> processor) throws SwordSQLException {
    	T result=null;
        ResultSet rs=null;
    	try {
    		if (this.statement == null){
       			this.statement = conn.createStatement(SQL);
   			}
		    if(maxRows>0){
		    	statement.setMaxRows(maxRows);
		    }
		    if(this.fetchSize>0) {
		    	statement.setFetchSize(this.fetchSize);
		    }
		    if(queryTimeout>0) statement.setQueryTimeout(queryTimeout);
	    	rs = statement.executeQuery(SQL);
	    	result=(T)processor.handleResult(rs);
	    } catch (SQLException e) {
			throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,SQL,e.getMessage(),e);
		}    	    	
    	catch (java.lang.NullPointerException ex)
    	{
    		SQLException ne=new SQLException("\u6570\u636e\u5e93\u5904\u7406\u4e2d\u51fa\u73b0\u7a7a\u6307\u9488!",ex);
    		throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,SQL,ne.getMessage(),ne);
    	}
    	finally {
    		closeRs(rs);
    		rs=null;
    	}
    	return result;
    }


	/**
	 * Returns the driver's affected-row count, and the previous prepared statement is closed first
	 * as in executeQuery.
	 */
	public int executeUpdate(String SQL, SQLParam param) throws SwordBaseCheckedException {
		try {
			closeStmt(prepStatement);
			prepStatement = this.conn.prepareStatement(SQL);
    		if(maxRows>0) prepStatement.setMaxRows(maxRows);
    		if(queryTimeout>0) prepStatement.setQueryTimeout(queryTimeout);
    		if (param!=null)
 	    		ConvertUtils.setStatementParameter(prepStatement, param);
    		int updateRows = prepStatement.executeUpdate();
    		// Marks the connection's transaction as holding uncommitted changes (see dataChanged).
    		if(updateRows>0) ((SwordDbConnection)conn).setDataChanged(true);
    		return updateRows;
    	} catch (SQLException e) {
			throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,SQL,e.getMessage(),e);
		}    	    	
    	catch (java.lang.NullPointerException ex)
    	{
    		SQLException ne=new SQLException("\u6570\u636e\u5e93\u5904\u7406\u4e2d\u51fa\u73b0\u7a7a\u6307\u9488!",ex);
    		throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,SQL,ne.getMessage(),ne);
    	}
    }
	
	/**
	 * Each call is counted, and the 800th, 1600th and later multiples trigger executeBatch.
	 * Example: 1700 single-row inserts flush at 800 (batchRows 800) and at the next 800 (batchRows
	 * 1600), so a final executeBatch() returns 1700.
	 */
	public void addBatch(String SQL, SQLParam parameters) throws SwordSQLException {
		try {
			batchIndex++;
			if (batch == null) {
				batch = new Batch();
			}
			
			batch.addBatch(SQL, parameters);
			if(batchIndex % BATCH_SIZE == 0) {
				//每800条调用一次executeBatch方法，防止内存溢出
				batchRows = executeBatch();
			}
    	} catch (SQLException e) {
			throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,SQL,e.getMessage(),e);
		}    	    	
    	catch (java.lang.NullPointerException ex)
    	{
    		SQLException ne=new SQLException("\u6570\u636e\u5e93\u5904\u7406\u4e2d\u51fa\u73b0\u7a7a\u6307\u9488!",ex);
    		throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,SQL,ne.getMessage(),ne);
    	}
    }
	
	/**
	 * Returns the OUT and INOUT values in parameter order. Example: types [In, Out, InOut] read
	 * JDBC positions 2 and 3 from param entries 1 and 2, giving a two-element list. With null
	 * param the call runs and the list is empty.
	 */
	public List<Object> executeProcedure(String procedure,SQLParam param) throws SwordBaseCheckedException {
		java.util.List<SQLParam.ProcedureParameterType> procedureParameterTypes = null;
		List<Object> value = new ArrayList<Object>();
		try {
			callStatement = this.conn.prepareCall(procedure);
			if(queryTimeout>0) callStatement.setQueryTimeout(queryTimeout);
    		if (param!=null)
    		{
    			procedureParameterTypes = param.getProcedureParameterTypes();
 	    		ConvertUtils.setStatementParameter((SwordDbConnection)this.conn, callStatement, param);
				callStatement.executeUpdate();
	    		// JDBC parameter positions are 1-based while param.get is 0-based, hence index-1.
	    		int index = 1;
				for (SQLParam.ProcedureParameterType type : procedureParameterTypes)
				{ 
					if ( ! SQLParam.ProcedureParameterType.In.equals(type) )
					{						
						value.add(ConvertUtils.getProcedureOutValue(callStatement, param.get(index-1), index));
					}
					index++;
				}
    		}
    		else
    		{
    			callStatement.executeUpdate();
    		}
    		return value;
    	} catch (SQLException e) {
			throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,procedure,e.getMessage(),e);
		}    	    	
    	catch (java.lang.NullPointerException ex)
    	{
    		SQLException ne=new SQLException("\u6570\u636e\u5e93\u5904\u7406\u4e2d\u51fa\u73b0\u7a7a\u6307\u9488!",ex);
    		throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,procedure,ne.getMessage(),ne);
    	}
    }

	public void addBatch(String SQL) throws SwordSQLException {
		addBatch(SQL, null);
    }

    /**
     * Runs everything still buffered and returns it plus rows from automatic flushes. Any positive
     * total marks the connection as changed.
     */
    public int executeBatch() throws SwordSQLException {
		try {
			int rows = batchRows;
			if (batch != null) {
				rows += batch.executeBatch();
			}
			if(rows>0) ((SwordDbConnection)conn).setDataChanged(true);
			//置为0，以免再次被调用的时候被重复计算
			batchRows = 0;
			//清空，以免再次被调用
			batchIndex = 0;
			return rows;
		} catch (SQLException e) {
			throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,e.getMessage(),e);
		}
		catch (java.lang.NullPointerException ex) {
			SQLException ne=new SQLException("\u6570\u636e\u5e93\u5904\u7406\u4e2d\u51fa\u73b0\u7a7a\u6307\u9488!",ex);
			throw SQLExceptionUtils.getException(this.dbType,this.dataSourceName,ne.getMessage(),ne);
		}
		finally {
			if (batch != null) {
				batch.cleanupBatch();
				
				batch = null;
			}
		}
	}


    /**
     * Closes the plain, prepared and callable statements. Nested finally blocks null and attempt
     * each one even if an earlier close throws. The connection and any pending batch are left as
     * they are.
     */
    public void close() throws SwordSQLException {
		try {
			closeStmt(statement);
		}
		finally {
			statement=null;
			try {
				closeStmt(prepStatement);
			}
			finally {
				prepStatement=null;
        try {
          closeStmt(callStatement);
        } finally {
        	callStatement=null;
        }
			}
		}
    }

	/**
	 * Groups batched SQL by kind: parameterised SQL gets one cached PreparedStatement per distinct
	 * SQL text, and SQL without parameters shares the outer batchStatement.
	 */
	private class Batch
	{
		/**
		 * LinkedHashMap keeps first-seen order, so executeBatch runs the prepared groups in the
		 * order their SQL first appeared.
		 */
		private Map<String, PreparedStatement> statementCache = new LinkedHashMap<String, PreparedStatement>();

		public Batch()
		{	
		}
	    
	    public void addBatch(String sql, SQLParam parameters) throws SQLException
	    {
	    	// Parameters that are absent or empty make the SQL go to the shared plain statement.
	    	if(parameters==null || parameters.getCountParams()==0) {
	    		if(batchStatement==null) {
	    			// Created only on the first parameterless SQL; later plain SQL is added to the
	    			// same statement.
	    			batchStatement = conn.createStatement(sql);
	    			if(queryTimeout>0) batchStatement.setQueryTimeout(queryTimeout);
	    		}
	    		batchStatement.addBatch(sql);
	    	} else {
	    		PreparedStatement ps =  statementCache.get(sql);
	    		if (ps == null)
	    		{
	    			ps = conn.prepareStatement(sql);
	    			if(queryTimeout>0) ps.setQueryTimeout(queryTimeout);
	    			statementCache.put(sql, ps);
	    		}
		    	// Binds this row's values onto the cached statement before adding it, so one
		    	// PreparedStatement holds many parameter sets.
		    	ConvertUtils.setStatementParameter(ps, parameters);
		    	ps.addBatch();
	    	}	    	
	    }
	    
	    /**
	     * Runs each prepared group and then the plain batch, summing the driver's per-entry counts
	     * and skipping EXECUTE_FAILED entries.
	     */
	    public int executeBatch() throws SQLException {
	    	int totalRowCount = 0;
	    	for (PreparedStatement ps : statementCache.values()) {
	    		int[] rowCounts = ps.executeBatch();
	    		for(int j=0;j<rowCounts.length;j++){
	               // For prepared entries, SUCCESS_NO_INFO counts as one row.
	               if(rowCounts[j]==Statement.SUCCESS_NO_INFO) {
	              	totalRowCount += 1;
	               } else if(rowCounts[j]==Statement.EXECUTE_FAILED) {
	            	   	continue;
	               } else {
	              	totalRowCount += rowCounts[j];
	               }
	    		}
	    	}
	    	if(batchStatement!=null) {
    		int[] rowCounts = batchStatement.executeBatch();
    		for(int j=0;j<rowCounts.length;j++){
               if(rowCounts[j]==Statement.SUCCESS_NO_INFO) {
              	// For plain SQL entries, SUCCESS_NO_INFO adds nothing to the total.
              	continue;
               } else if(rowCounts[j]==Statement.EXECUTE_FAILED) {
            	   	continue;
               } else {
              	totalRowCount += rowCounts[j];
               }
    		}
	    	}
    		return totalRowCount;
	    }

	    /**
	     * Clears and closes every cached statement and the plain batch statement. In finally, the
	     * cache is emptied and batchStatement is nulled even when a close fails.
	     */
	    public void cleanupBatch() throws SwordSQLException {
	    	try {
		    	for (Iterator it = statementCache.values().iterator(); it.hasNext();) {
		    		PreparedStatement ps = (PreparedStatement) it.next();
		    		ps.clearBatch();
		    		closeStmt(ps);
		    		ps = null;
		    	}
		    	if(batchStatement!=null) {
		    		batchStatement.clearBatch();
		    		closeStmt(batchStatement);
		    	}
	    	} catch (SQLException ex) {
	    		throw SQLExceptionUtils.getException(dbType,dataSourceName,ex.getMessage(),ex);
	    	} finally {	    		
		    	statementCache.clear();
		    	batchStatement=null;
	    	}
	    }
	}
	
	/**
	 * Accepts null, so callers can pass fields that were never opened.
	 */
	private void closeStmt(Statement stmt) throws SwordSQLException {
		try {
			if (stmt!=null){
				stmt.close();
			}
		} catch (SQLException e) {
			throw SQLExceptionUtils.getException(dbType,dataSourceName,e.getMessage(),e);
		}
	}

	private void closeRs(ResultSet rs) throws SwordSQLException {
		try {
			if (rs!=null){
				rs.close();			
			}
		} catch (SQLException e) {
			throw SQLExceptionUtils.getException(dbType,dataSourceName,e.getMessage(),e);
		}
	}
}

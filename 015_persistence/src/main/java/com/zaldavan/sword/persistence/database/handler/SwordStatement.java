package com.zaldavan.sword.persistence.database.handler;

import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.persistence.database.adapter.IDBAdapter;
import com.zaldavan.sword.persistence.util.SQLExceptionUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Wraps a vendor JDBC Statement, handing most calls to it and adding tracing. SQL on the execute
 * and batch paths goes through translate first.
 */
public class SwordStatement implements Statement {
	private final static SwordLogUtils log = SwordLogUtils.getLogger(SwordStatement.class);
	
  /**
   * Shared by every instance and bumped without synchronization, so ids made on two threads at
   * once can repeat. Ids serve only as trace labels.
   */
  static int counter;
  int id = counter++;
  protected java.sql.Statement dummy;
  protected SwordDbConnection con;

  int dbType = -1;
  protected IDBAdapter adapter = null;
  
  private String key = null;
  private boolean isclose = false;

  public SwordStatement() {
  }

  /**
   * The connection must be non-null because its adapter is read here. The dbClass argument is not
   * stored.
   */
  public SwordStatement(String key, java.sql.Statement aStatement,
  	SwordDbConnection connection, int dbType, String dbClass) {
    this();
    this.key = key;
    this.con = connection;
    // The adapter is copied once at construction, so a later change of adapter on the connection
    // is not seen by this statement.
    this.adapter = connection.getAdapter();
    dummy = aStatement;
    this.dbType = dbType;
  }

  /**
   * Add a new SQL command to this statement's batch.
   *
   * @param sql  a non-<code>null</code> value. 可包含JDBC转义语法
   * @exception SQLException on underlying error
   */
  public void addBatch(String sql) throws SQLException {
    if (DBTracer.isEnabled())
      DBTracer.traceQuote(getId(), sql);
    // Batch entries are translated the same way as directly executed SQL, so tracing of formatted
    // SQL covers both paths.
    String sqlFixed = translate(sql, true);
    dummy.addBatch(sqlFixed);
  }

  /**
   * Cancel can be used by one thread to cancel a statement that is being
   * executed by another thread.
   */

  public void cancel() throws SQLException {
    if (DBTracer.isEnabled())
      DBTracer.trace(getId());
    // Cancel goes through the adapter instead of dummy.cancel, so vendor-specific cancel handling
    // stays in one place.
    adapter.cancel(dummy);
  }

  /**
   * Make the set of commands in the current batch empty.
   *
   * @exception SQLException on underlying error
   */
  public void clearBatch() throws SQLException {
    dummy.clearBatch();
  }

  /**
   * Clear the warnings reported for this statement.
   *
   * @exception SQLException on underlying error
   */
  public void clearWarnings() throws SQLException {
    dummy.clearWarnings();
  }

  /**
   * 需要保证当前对象只被关闭一次
   */
  public synchronized void close() throws SQLException {
		try {
			if (!isclose && dummy != null) {
				dummy.close();
				log.debug("成功关闭Statement对象"+Integer.toHexString(dummy.hashCode() ));
			}    	
		} finally{
			isclose = true;
			// The vendor statement is dropped even when its close throws. After this, every
			// delegating method here throws NullPointerException rather than SQLException.
			dummy=null;
		}
    // Runs only when close succeeded or was already done, because an exception from the try block
    // skips it. getId still works here because it reads con and not dummy.
    if (DBTracer.isEnabled())
      DBTracer.traceResult("Close:" + getId());

  }

  public boolean execute(String sql) throws SQLException {

    // Taken before translate so the traced elapsed time also covers translation.
    long beforeTime = System.currentTimeMillis();
    String fixedSQL = translate(sql, true);
    try {
      return dummy.execute(fixedSQL);
    } catch (SQLException e) {
      throw e;
    } finally {
      if (DBTracer.isEnabled())
        DBTracer.traceQuote(getId(), fixedSQL, beforeTime);
    }
  }

  /**
   * Submit a batch of commands to the database for execution.
   *
   * @return an array of update counts containing one element for each
   * command in the batch.  The array is ordered according
   * to the order in which commands were inserted into the
   * batch.
   * @exception SQLException on underlying error
   */

  public int[] executeBatch() throws SQLException {
    int[] result = null;
    long beforeTime = System.currentTimeMillis();
    try {
      result = dummy.executeBatch();
    } catch (SQLException e) {
      throw e;
    } finally {
      if (DBTracer.isEnabled()) {
        DBTracer.trace(getId(), beforeTime);
        // If executeBatch threw, result is still null and that null value is what gets traced.
        DBTracer.traceSQL("Batch result " + DBTracer.quote(result));
      }
    }
    return result;
  }

  /**
   * Execute an SQL statement that returns a single ResultSet.
   *
   * @param sql typically a static SQL SELECT statement
   * @return a ResultSet that contains the data produced by the
   * query; never null
   * @exception SQLException on underlying error
   */
  public ResultSet executeQuery(String sql) throws SQLException {
    long beforeTime = System.currentTimeMillis();
    String sqlFixed = translate(sql, true);
		try {
			// The untranslated sql is handed to the result set, while the driver runs sqlFixed.
			SwordResultSet r = new SwordResultSet(
					sql,
					dummy.executeQuery(sqlFixed),
					this);
			if (DBTracer.isDetailed())
				DBTracer.traceSQL("create " + r.getId());
			return r;
		} catch (SQLException e ) {
			throw e;
		} finally {
			if (DBTracer.isEnabled())
				DBTracer.traceQuote(getId(), sqlFixed, beforeTime);
		}
  }

  /**
   * Execute an SQL INSERT, UPDATE or DELETE statement. In addition,
   * SQL statements that return nothing, such as SQL DDL statements,
   * can be executed.
   *
   * @param sql an SQL INSERT, UPDATE or DELETE statement or an SQL
   * statement that returns nothing
   * @return either the row count for INSERT, UPDATE or DELETE; or
   * 0 for SQL statements that return nothing
   * @exception SQLException on underlying error
   */
  public int executeUpdate(String sql) throws SQLException {
    // Unlike execute, a failed update is not traced, because tracing runs only after executeUpdate
    // returns.
    try {
      long beforeTime = System.currentTimeMillis();
      String sqlFixed = translate(sql, true);
      int result = dummy.executeUpdate(sqlFixed);
      if (DBTracer.isEnabled()) {
        DBTracer.traceQuote(getId(), sqlFixed, beforeTime);
        DBTracer.traceSQL("Update rows= " + result);
      }
      return result;
    } catch (SQLException e) {
      throw e;
    }
  }

  public Connection getConnection() throws SQLException {
    return con;
  }

  public int getDbType() {
    return dbType;
  }

  public int getFetchDirection() throws SQLException {
    return dummy.getFetchDirection();
  }

  public int getFetchSize() throws SQLException {
    return dummy.getFetchSize();
  }

  /**
   * getMaxFieldSize returns the maximum
   * number of bytes that can be returned for character and binary
   * column values in a <code>ResultSet</code> object produced
   * by this <code>Statement</code> object. This limit applies
   * only to <code>BINARY</code>, <code>VARBINARY</code>,
   * <code>LONGVARBINARY</code>, <code>CHAR</code>, <code>VARCHAR</code>,
   * and <code>LONGVARCHAR</code> fields.  If the limit is exceeded,
   * the excess data is silently discarded.
   *
   * @return the current max column size limit; zero means unlimited
   * @exception SQLException on underlying error
   */


  public int getMaxFieldSize() throws SQLException {
    return dummy.getMaxFieldSize();
  }

  /**
   * The maxRows limit is set to limit the number of rows
   * that any ResultSet can contain.  If the limit is exceeded, the excess
   * rows are silently dropped.
   *
   * @return the current max row limit; zero means unlimited
   * @exception SQLException on underlying error
   */
  public int getMaxRows() throws SQLException {
    return dummy.getMaxRows();
  }

  /**
   * The execute method executes a statement that
   * may return multiple results and multiple update counts.  Most
   * programs, however will get only the first result.  Should you wish
   * to see all results returned from un unknown SQL statement, here's
   * an idiom that will work:
   * <pre>
   *		boolean ret = stmt.execute("someSQDL statement");
   *	result = null;
   *	updateCount = -1;
   *	for (;;) {
   *	  if (ret) {
   *	    result = stmt.getResultSet();
   *	  } else {
   *	    updateCount = stmt.getUpdateCount();
   *	    if (updateCount < 0)
   *		  break;
   *}
   *ret = stmt.getMoreResults();
   *	}
   * </pre>
   * <p>
   * This method could throw an SQLException to indicate a
   * database-access error or that a method is called
   * on a <code>Statement</code> object upon which an operation has been
   * canceled.  That results if a different thread, using the cancel method,
   * canceled the <code>Statement</code> object.
   *
   * @return true if the first result is  A ResultSet object:
   *				false if it is an update count or there are no results
   * @exception SQLException if (1) a database-access error occurs or
   *		(2) a method is called
   * on a <code>Statement</code> object upon which an operation
   * has been canceled
   */
  public boolean getMoreResults() throws SQLException {
    return dummy.getMoreResults();
  }

  public int getQueryTimeout() throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId());
    return dummy.getQueryTimeout();
  }

  /**
   * Get the current ResultSet, wrapped in a SwordResultSet
   *
   * @return the wrapped ResultSet
   * @exception SQLException SQL error
   */
  public ResultSet getResultSet() throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId());
    // Each call builds a new wrapper, so repeated calls give distinct objects. The statement key
    // is passed where executeQuery passes the SQL text.
    ResultSet vendorRs = dummy.getResultSet();
    if (vendorRs == null)
      return null;
    SwordResultSet rs = new SwordResultSet(key,vendorRs, this);
      if (DBTracer.isEnabled())
        DBTracer.traceResult(rs.getId());
    return rs;
  }


  /**
   * Return the concurrency of the current result set.
   */
  public int getResultSetConcurrency() throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId());
    return dummy.getResultSetConcurrency();
  }

  public int getResultSetType() throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId());
    return dummy.getResultSetType();
  }

  /**
   * getUpdateCount returns either the update count for the
   * command just executed, if it was an UPDATE, INSERT, or DELETE
   * statement; or, it returns -1 if it was something else.  This method
   * also returns -1 if there are no more results.
   * <p>
   * The update count can also be determined from the return value
   * of method executeUpdate.
   * <p>
   * This method could throw an SQLException to indicate a
   * database-access error or that a method is called
   * on a <code>Statement</code> object upon which an operation has been
   * canceled.  That results if a different thread, using the cancel method,
   * canceled the <code>Statement</code> object.
   *
   * @return the current result as an update count; if the result
   * is a ResultSet or there are no more results, -1 is returned
   * @exception SQLException on underlying error or a method is called on a
   * <code>Statement</code>				object upon which an operation
   * has been canceled
   */
  public int getUpdateCount() throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId());
    return dummy.getUpdateCount();
  }


  /**
   * After this call, getWarnings returns null until a new warning
   * is reported for this statement.
   *
   * @return the first SQLWarning in the list; null if there are none
   * @exception SQLException
   */
  public SQLWarning getWarnings() throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId());
    return dummy.getWarnings();
  }


  /**
   * Named cursors are not supported.
   */
  public void setCursorName(String name) throws SQLException {

    // Throws for every name, so callers cannot use positioned updates through this wrapper.
    throw SQLExceptionUtils.getUnsupportedException();
  }

  public void setDbType(int newDbType) {
    this.dbType = newDbType;
  }


  /**
   * If ESC scanning has been turned on, the JDBC driver will do
   * ESC substitution before sending the SQL to the database.
   */
  public void setEscapeProcessing(boolean enable) throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId());
		dummy.setEscapeProcessing( enable );
  }


  public void setFetchDirection(int direction) throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId());
    dummy.setFetchDirection(direction);

  }

  public void setFetchSize(int rows) throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId(), rows);
		dummy.setFetchSize( rows );
  }

  public void setMaxFieldSize(int length) throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId(), length);
    dummy.setMaxFieldSize(length);
  }

  public void setMaxRows(int rows) throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId(), rows);
		dummy.setMaxRows( rows );
  }

  public void setQueryTimeout(int seconds) throws SQLException {
    if (DBTracer.isDetailed())
      DBTracer.trace(getId(), seconds);
		dummy.setQueryTimeout( seconds );
  }


  /**
   * Returns sql unchanged; this is a hook that subclasses can override. The addTimeStamp flag is
   * not used here.
   */
  protected String translate(String sql, boolean addTimeStamp)
  throws SQLException {

    // Add logging of formated sql
    if (DBTracer.isSQL())
      DBTracer.traceSQL("Executing SQL :" + sql);
    return sql;
  }

  public int getResultSetHoldability()
  throws SQLException {
    return dummy.getResultSetHoldability();
  }

  public boolean getMoreResults(int current)
  throws SQLException {
    return dummy.getMoreResults(current);
  }

  public int executeUpdate(String sql, int autoGeneratedKeys)
  throws SQLException {
    throw SQLExceptionUtils.getUnsupportedException();
  }


  public boolean execute(String sql, int autoGeneratedKeys)
  throws SQLException {
    throw SQLExceptionUtils.getUnsupportedException();
  }

  public int executeUpdate(String sql, int[] columnIndexes)
  throws SQLException {
    throw SQLExceptionUtils.getUnsupportedException();
  }


  public boolean execute(String sql, int[] columnIndexes)
  throws SQLException {
    throw SQLExceptionUtils.getUnsupportedException();
  }

  public ResultSet getGeneratedKeys()
  throws SQLException {
    throw SQLExceptionUtils.getUnsupportedException();
  }

  public int executeUpdate(String sql, String[] columnNames)
  throws SQLException {
    throw SQLExceptionUtils.getUnsupportedException();
  }

  public boolean execute(String sql, String[] columnNames)
  throws SQLException {
    throw SQLExceptionUtils.getUnsupportedException();
  }

  /**
   * @return the ID for debugging
   */
  String getId() {
    // Needs con to be set, so a statement made with the no-argument constructor throws
    // NullPointerException here and on every traced path.
    return "Statement(" + con.getID() + "_" + id + ")";
  }

  public IDBAdapter getAdapter() {
    return this.adapter;
  }

  /**
   * Returns null once the statement has been closed.
   */
  public java.sql.Statement getVendorObject() {
    return dummy;
  }

	/**
	 * Always returns null without checking iface, and isWrapperFor always reports false.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException{
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException{
		return false;
	}

	/**
	 * Always reports false, even after close. Track closure through your own calls, not through
	 * this method.
	 */
	@Override
	public boolean isClosed() throws SQLException{
		return false;
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException{
		
	}

	@Override
	public boolean isPoolable() throws SQLException{
		return false;
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		dummy.closeOnCompletion();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return dummy.isCloseOnCompletion();
	}

}

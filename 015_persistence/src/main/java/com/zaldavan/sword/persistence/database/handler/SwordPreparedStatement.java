/*
 * Keeps the SQL it was prepared with, so that the three parameter-less execute methods can pass it
 * to translate and to the tracer, and reaches the vendor statement by casting the inherited dummy
 * field in ps(). Six setters go through the adapter with this statement as their first argument:
 * setString, setBytes, setNull without a type name, setAsciiStream with a long length, and
 * setBinaryStream and setCharacterStream with an int length. All other setters, including
 * setNString, setObject and the remaining stream overloads, go straight to the vendor statement,
 * so a string bound through setObject skips the adapter.
 */
package com.zaldavan.sword.persistence.database.handler;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Wraps a vendor PreparedStatement. The setters for strings, nulls, bytes and streams go through
 * the database adapter, the others go to the vendor statement; executions pass the prepared SQL to
 * translate (which logs it) and are traced like those of SwordStatement.
 */
public class SwordPreparedStatement extends SwordStatement implements PreparedStatement {

	/**
	 * 预编译的SQL语句
	 */
	private final String sql;

	/**
	 * The SQL goes both to SwordStatement and to this class's own field, which the execute methods
	 * read.
	 */
	public SwordPreparedStatement(String sql, PreparedStatement aStatement, SwordDbConnection connection, int dbType, String dbClass) {
		super(sql, aStatement, connection, dbType, dbClass);
		this.sql = sql;
	}

	/**
	 * Returns the inherited dummy statement as a PreparedStatement; the constructor accepts only a
	 * PreparedStatement for it.
	 */
	private PreparedStatement ps() {
		return (PreparedStatement) dummy;
	}

	public ResultSet executeQuery() throws SQLException {
		// The clock starts before translate, so the traced time covers it as well as the vendor
		// query.
		long beforeTime = System.currentTimeMillis();
		translate(sql, true);
		try {
			// The vendor result set is wrapped with this statement as its owner and with the same
			// SQL.
			SwordResultSet r = new SwordResultSet(sql, ps().executeQuery(), this);
			if (DBTracer.isDetailed())
				DBTracer.traceSQL("create " + r.getId());
			return r;
		} finally {
			// The finally block traces the SQL and the elapsed time even when the query throws.
			if (DBTracer.isEnabled())
				DBTracer.traceQuote(getId(), sql, beforeTime);
		}
	}

	public int executeUpdate() throws SQLException {
		long beforeTime = System.currentTimeMillis();
		translate(sql, true);
		// The trace runs only after the update returns, so a failed update is not traced; a traced
		// one logs the quoted SQL with its time, then a line such as "Update rows= 3".
		int result = ps().executeUpdate();
		if (DBTracer.isEnabled()) {
			DBTracer.traceQuote(getId(), sql, beforeTime);
			DBTracer.traceSQL("Update rows= " + result);
		}
		return result;
	}

	public boolean execute() throws SQLException {
		long beforeTime = System.currentTimeMillis();
		translate(sql, true);
		try {
			// Returns the vendor's flag unchanged; as in executeQuery, the finally block traces
			// failures too.
			return ps().execute();
		} finally {
			if (DBTracer.isEnabled())
				DBTracer.traceQuote(getId(), sql, beforeTime);
		}
	}

	public void addBatch() throws SQLException {
		// At detail level, logs the id with "addBatch", the name caller() finds, before the vendor
		// adds to the batch.
		if (DBTracer.isDetailed())
			DBTracer.trace(getId());
		ps().addBatch();
	}

	public void clearParameters() throws SQLException {
		ps().clearParameters();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		// Metadata calls go straight to the vendor statement, without tracing.
		return ps().getMetaData();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return ps().getParameterMetaData();
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		ps().setArray(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		ps().setAsciiStream(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// The int-length ascii overload goes to the vendor; only the long-length one, below, goes
		// to the adapter.
		ps().setAsciiStream(parameterIndex, x, length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		// Passes this wrapper, not the vendor statement, to the adapter.
		adapter.setAsciiStream(this, parameterIndex, x, length);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		ps().setBigDecimal(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		ps().setBinaryStream(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// Here the int-length overload goes to the adapter and the long-length one, next, goes to
		// the vendor, the reverse of setAsciiStream.
		adapter.setBinaryStream(this, parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		ps().setBinaryStream(parameterIndex, x, length);
	}

	public void setBlob(int parameterIndex, InputStream x) throws SQLException {
		ps().setBlob(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		ps().setBlob(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
		ps().setBlob(parameterIndex, x, length);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		ps().setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		ps().setByte(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		// Byte arrays go through the adapter, as do the int-length binary and character streams.
		adapter.setBytes(this, parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
		ps().setCharacterStream(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
		// Only this int-length character stream overload uses the adapter; the Reader-only and
		// long-length ones go to the vendor.
		adapter.setCharacterStream(this, parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
		ps().setCharacterStream(parameterIndex, x, length);
	}

	public void setClob(int parameterIndex, Reader x) throws SQLException {
		ps().setClob(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		ps().setClob(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
		ps().setClob(parameterIndex, x, length);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		ps().setDate(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		ps().setDate(parameterIndex, x, cal);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		ps().setDouble(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		ps().setFloat(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		ps().setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		ps().setLong(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
		ps().setNCharacterStream(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
		ps().setNCharacterStream(parameterIndex, x, length);
	}

	public void setNClob(int parameterIndex, Reader x) throws SQLException {
		ps().setNClob(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, NClob x) throws SQLException {
		ps().setNClob(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
		ps().setNClob(parameterIndex, x, length);
	}

	public void setNString(int parameterIndex, String x) throws SQLException {
		// National strings bypass the adapter that setString uses.
		ps().setNString(parameterIndex, x);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// Only the two-argument setNull uses the adapter; the overload with a type name goes to
		// the vendor.
		adapter.setNull(this, parameterIndex, sqlType);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		ps().setNull(parameterIndex, sqlType, typeName);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		// setObject is passed on unchanged whatever x holds, so a String or byte[] bound here does
		// not reach the adapter.
		ps().setObject(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		ps().setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		ps().setObject(parameterIndex, x, targetSqlType, scaleOrLength);
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		ps().setRef(parameterIndex, x);
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		ps().setRowId(parameterIndex, x);
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
		ps().setSQLXML(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		ps().setShort(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		// Every setString call goes through the adapter, including one with a null x.
		adapter.setString(this, parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		ps().setTime(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		ps().setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		ps().setTimestamp(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		ps().setTimestamp(parameterIndex, x, cal);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		ps().setURL(parameterIndex, x);
	}

	@Deprecated
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// Still forwarded, so the vendor driver decides whether it supports this call.
		ps().setUnicodeStream(parameterIndex, x, length);
	}
}

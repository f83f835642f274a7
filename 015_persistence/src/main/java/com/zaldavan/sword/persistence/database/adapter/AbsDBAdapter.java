/*
 * Supplies default JDBC behaviour for the IDBAdapter contract, as an abstract base that keeps a
 * connection handed in through setConn. Column reads pass straight to the ResultSet, and parameter
 * setters unwrap the SwordPreparedStatement's vendor object into a PreparedStatement.
 * registerProcedureParmeter binds and registers one stored-procedure parameter at a time, choosing
 * JDBC calls by direction and Java type. The SQL-rewriting methods expand macro markers and wrap a
 * query in an outer ORDER BY; paging and temporary jobs are not supported here and throw.
 */
package com.zaldavan.sword.persistence.database.adapter;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.paramtype.BlobParamType;
import com.zaldavan.sword.kernel.base.persistence.paramtype.ClobParamType;
import com.zaldavan.sword.kernel.base.persistence.paramtype.NullParamType;
import com.zaldavan.sword.kernel.base.persistence.paramtype.OrderByParam;
import com.zaldavan.sword.persistence.database.handler.SwordPreparedStatement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * 抽象数据库适配器类
 * 
 */
public abstract class AbsDBAdapter implements IDBAdapter {
	
	/**
	 * 关联的数据库连接
	 */
	protected Connection conn;
	
	/**
	 * Replaces any previously held connection reference; the adapter does not open or close it.
	 */
	@Override
	public void setConn(Connection newConn) throws SQLException {
		this.conn = newConn;
	}

	@Override
	public ResultSet populate(ResultSet rs) throws SQLException {
        // Copies every row into a disconnected CachedRowSet before the source is closed, so
        // callers must use the returned set; closing first would leave nothing to copy.
        CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
        crs.populate(rs);
        rs.close();
        return crs;
	}

	@Override
	public String getBinaryConstant(String s) {
		// Wraps the hex text unchanged, so "0A" becomes X'0A'; the digits are not checked.
		return "X'" + s + "'";
	}

	@Override
	public String getNow() throws SQLException {
		// Returns SQL function text to embed in a statement, not a time value.
		return "NOW()";
	}

	@Override
	public void cancel(Statement stat) throws SQLException{
		// Plain JDBC cancel.
		stat.cancel();
	}

	@Override
	public byte[] getBytes(ResultSet rs, int columnIndex) throws SQLException{
		return rs.getBytes(columnIndex);
	}

	@Override
	public byte[] getBytes(ResultSet rs, String columnName) throws SQLException {
		return rs.getBytes(columnName);
	}

	@Override
	public String getString(ResultSet rs, int columnIndex) throws SQLException {
		return rs.getString(columnIndex);
	}

	@Override
	public String getString(ResultSet rs, String columnName) throws SQLException {
		return rs.getString(columnName);
	}

	@Override
	public Object getObject(ResultSet rs, int columnIndex, int scale) throws SQLException{
		// The scale argument is ignored here and the driver's default Java mapping is returned.
		return rs.getObject(columnIndex);
	}

	@Override
	public Object getObject(ResultSet rs, String columnName, int scale) throws SQLException{
		return rs.getObject(columnName);
	}

	@Override
	public Reader getCharacterStream(ResultSet rs, int columnIndex) throws SQLException{
		return rs.getCharacterStream(columnIndex);
	}

	@Override
	public Reader getCharacterStream(ResultSet rs, String columnName) throws SQLException{
		return rs.getCharacterStream(columnName);
	}

	@Override
	public String getClobString(ResultSet rs, int columnIndex) throws SQLException{
		// Clob columns are read as ordinary strings.
		return rs.getString(columnIndex);
	}

	@Override
	public String getClobString(ResultSet rs, String columnName) throws SQLException {
		return rs.getString(columnName);
	}

	@Override
	public byte[] getBlobByte(ResultSet rs, String columnName) throws SQLException, IOException {
		// A SQL NULL gives a null stream, reported as null rather than an empty array, which is
		// how a zero-length blob comes back.
		InputStream is = rs.getBinaryStream(columnName);
		if (is == null)
			return null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len = -1;

		// Reads in 1024-byte chunks until -1; a 2500-byte blob takes reads of 1024, 1024 and 452
		// bytes.
		while ((len = is.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		return baos.toByteArray();
	}

	@Override
	public byte[] getBlobByte(ResultSet rs, int index) throws SQLException, IOException {
		InputStream is = rs.getBinaryStream(index);
		if (is == null)
			return null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len = -1;

		while ((len = is.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		return baos.toByteArray();
	}

	/**
	 * Each setter casts the vendor object to PreparedStatement, so a wrapper holding anything else
	 * fails with ClassCastException.
	 */
	@Override
	public void setString(SwordPreparedStatement prep, int parameterIndex, String x) throws SQLException{
		((PreparedStatement) prep.getVendorObject()).setString(parameterIndex, x);
	}

	@Override
	public void setCharacterStream(SwordPreparedStatement prep, int parameterIndex, Reader x, int length) throws SQLException{
		((PreparedStatement) prep.getVendorObject()).setCharacterStream(parameterIndex, x, length);
	}

	@Override
	public void setAsciiStream(SwordPreparedStatement prep, int parameterIndex, InputStream x, long length) throws SQLException{
		((PreparedStatement) prep.getVendorObject()).setAsciiStream(parameterIndex, x, length);
	}

	@Override
	public void setNull(SwordPreparedStatement prep, int parameterIndex, int sqlType) throws SQLException{
		 ((PreparedStatement) prep.getVendorObject()).setNull(parameterIndex, sqlType);
	}

	@Override
	public void setBytes(SwordPreparedStatement prep, int parameterIndex, byte[] x) throws SQLException{
		((PreparedStatement) prep.getVendorObject()).setBytes(parameterIndex, x);
	}

	@Override
	public void setBinaryStream(SwordPreparedStatement prep, int parameterIndex, InputStream x, int length) throws SQLException{
		((PreparedStatement) prep.getVendorObject()).setBinaryStream(parameterIndex, x, length);
	}

	@Override
	public String createTempJob(String procedure, SQLParam parameter) throws SQLException {
		// Always throws; temporary jobs are not available through this adapter.
		throw new SQLException("不支持数据库临时任务");
	}

	@Override
	public void registerProcedureParmeter(CallableStatement statement, SQLParam params, int parameterIndex) throws SQLException {
		// parameterIndex is zero-based within SQLParam while JDBC placeholders start at 1, so
		// index 0 binds placeholder 1. A null value is rejected outright, so SQL nulls must be
		// passed as NullParamType.
		Object param =  params.get(parameterIndex);
		SQLParam.ProcedureParameterType type = (SQLParam.ProcedureParameterType) params.getProcedureParameterTypes().get(parameterIndex);
		if (param == null) {
			throw new IllegalArgumentException("SQLParam的参数不能为空");
		} else {
			// In parameters only bind a value. java.sql.Date is tested before java.util.Date
			// because it is a subclass; any other java.util.Date, including a Timestamp, is
			// rebound as a Timestamp built from its milliseconds.
			if (type.equals(SQLParam.ProcedureParameterType.In)) {
				if (param instanceof String || param instanceof Character) {
					statement.setString(parameterIndex + 1, param.toString());
				} else if (param instanceof Double) {
					statement.setDouble(parameterIndex + 1, ((Double)param).doubleValue());
				} else if(param instanceof Long) {
					statement.setLong(parameterIndex + 1, ((Long)param).longValue());
				} else if (param instanceof Integer) {
					statement.setInt(parameterIndex + 1, ((Integer)param).intValue());
				} else if (param instanceof java.sql.Date) {
					statement.setDate(parameterIndex +1, (java.sql.Date)param);
				} else if (param instanceof java.util.Date) {
					Timestamp sqlDate = new Timestamp (((java.util.Date)param).getTime());
					statement.setTimestamp(parameterIndex +1, sqlDate);
				} else if (param instanceof ClobParamType) {
					// 大对象
					ClobParamType clob = (ClobParamType)param;
					statement.setCharacterStream(parameterIndex + 1, clob.getReader(), clob.getLength());
				} else if (param instanceof BlobParamType) {
					statement.setBinaryStream(parameterIndex + 1, ((BlobParamType) param).getInputStream());
				} else if (param instanceof Boolean) {
					// Booleans are stored as the strings "Y" and "N", not as SQL booleans.
					Boolean b = (Boolean)param;
					if(b){
						statement.setString(parameterIndex +1, "Y");
					}else{
						statement.setString(parameterIndex +1, "N");
					}
				}  else if (param == ResultSet.class) {
					throw new SQLException("不能将游标对象传给被调用的存储过程");
				} else {
					// 支持空值类型
					if (param instanceof NullParamType) {
						statement.setNull(parameterIndex +1, ((NullParamType) param).getType());
					} else {
					    // Any unlisted type falls back to setObject, leaving the SQL type to the
					    // driver.
					    statement.setObject(parameterIndex + 1, param);
					}
				}
			}else if (type.equals(SQLParam.ProcedureParameterType.InOut)) {
				// InOut binds the value exactly as the In branch does, then registers an output
				// type: Long as DECIMAL, Boolean as CHAR, and unlisted types as OTHER.
				if (param instanceof String || param instanceof Character) {
					statement.setString(parameterIndex + 1, param.toString());
					statement.registerOutParameter(parameterIndex + 1, Types.CHAR);
				} else if (param instanceof Double) {
					statement.setDouble(parameterIndex + 1, ((Double)param).doubleValue());
					statement.registerOutParameter(parameterIndex + 1, Types.DOUBLE);
				} else if(param instanceof Long) {
					statement.setLong(parameterIndex + 1, ((Long)param).longValue());
					statement.registerOutParameter(parameterIndex + 1, Types.DECIMAL);
				} else if (param instanceof Integer) {
					statement.setInt(parameterIndex + 1, ((Integer)param).intValue());
					statement.registerOutParameter(parameterIndex + 1, Types.INTEGER);
				} else if (param instanceof java.sql.Date) {
					statement.setDate(parameterIndex +1, (java.sql.Date)param);
					statement.registerOutParameter(parameterIndex + 1, Types.DATE);
				} else if (param instanceof java.util.Date) {
					Timestamp sqlDate = new Timestamp (((java.util.Date)param).getTime());
					statement.setTimestamp(parameterIndex +1, sqlDate);
					statement.registerOutParameter(parameterIndex + 1, Types.TIMESTAMP);
				} else if (param instanceof ClobParamType) {
					// 大对象
					ClobParamType clob = (ClobParamType)param;
					statement.setCharacterStream(parameterIndex + 1, clob.getReader(), clob.getLength());
					statement.registerOutParameter(parameterIndex + 1, Types.CLOB);
				} else if (param instanceof BlobParamType) {
					statement.setBinaryStream(parameterIndex + 1, ((BlobParamType)param).getInputStream());
					statement.registerOutParameter(parameterIndex + 1, Types.BLOB);
				} else if (param instanceof Boolean) {
					Boolean b = (Boolean)param;
					if(b){
						statement.setString(parameterIndex +1, "Y");
					}else{
						statement.setString(parameterIndex +1, "N");
					}
					statement.registerOutParameter(parameterIndex + 1, Types.CHAR);
				}  else if (param == ResultSet.class) {
					throw new SQLException("不能将游标对象传给被调用的存储过程");
				} else {
					// 支持空值类型
					if (param instanceof NullParamType) {
						statement.setNull(parameterIndex + 1, ((NullParamType) param).getType());
						// The NullParamType's SQL type serves both for the null input and for the
						// registered output.
						statement.registerOutParameter(parameterIndex + 1, ((NullParamType) param).getType());
					} else {
					    statement.setObject(parameterIndex + 1, param);
					    statement.registerOutParameter(parameterIndex + 1,Types.OTHER);
					}				
				}
			} else if (type.equals(SQLParam.ProcedureParameterType.Out)) {
				// Out parameters bind no value. The entry may be either a class object such as
				// Long.class or a sample value such as 5L, and both give the same registration,
				// here DECIMAL for Long. BigDecimal is recognised only in this branch.
				if (param == String.class || param instanceof String || param instanceof Character) {
					statement.registerOutParameter(parameterIndex + 1, Types.CHAR);
				} else if (param == Double.class || param instanceof Double) {
					statement.registerOutParameter(parameterIndex + 1, Types.DOUBLE);
				} else if (param == Long.class || param instanceof Long) {
					statement.registerOutParameter(parameterIndex + 1, Types.DECIMAL);
				}  else if (param == BigDecimal.class || param instanceof BigDecimal) {
					statement.registerOutParameter(parameterIndex + 1, Types.DECIMAL);
				} else if (param == Integer.class || param instanceof Integer) {
					statement.registerOutParameter(parameterIndex + 1, Types.INTEGER);
				} else if (param == java.sql.Date.class || param instanceof java.sql.Date) {
					statement.registerOutParameter(parameterIndex + 1, Types.DATE);
				} else if (param == java.util.Date.class || param instanceof java.util.Date) {
					statement.registerOutParameter(parameterIndex + 1, Types.TIMESTAMP);
				} else if (param == ClobParamType.class || param instanceof ClobParamType) {
					// 大对象
					statement.registerOutParameter(parameterIndex + 1, Types.CLOB);
				} else if (param == BlobParamType.class || param instanceof BlobParamType) {
					statement.registerOutParameter(parameterIndex + 1, Types.BLOB);
				} else if (param == Boolean.class || param instanceof Boolean) {
					statement.registerOutParameter(parameterIndex + 1, Types.CHAR);
				} else if (param == ResultSet.class) {
					// 不支持返回游标的存储过程
					throw new SQLException("暂不支持返回游标对象");
				} else {
					// 参数类型是null，而且类型为NullParamType也支持
					if (param instanceof NullParamType) {
						statement.registerOutParameter(parameterIndex + 1, ((NullParamType) param).getType());
					} else {
						// Unrecognised out types are registered as Types.OTHER.
						statement.registerOutParameter(parameterIndex + 1, Types.OTHER);
					}
				}
			}
		}
	}

	@Override
	public String processMarcoSql(String sql, List<String> marcoParam) throws SwordBaseCheckedException {
		// 解析sql，将#macroparam#替换为参数
		String[] splits = sql.split("#macroparam#");
		// String.split drops trailing empty pieces, so "a#macroparam#" gives ["a"] and
		// "a#macroparam#b" gives ["a","b"]. A leading marker keeps an empty first piece. SQL made
		// only of markers gives an empty array and is returned unchanged.
		int len = splits==null ? 0 : splits.length;
		// 拆分结果为空
		if(len==0)
			return sql;

		// sql中存在变量参数,重新构建sql语句
		StringBuilder sbResult = new StringBuilder();
		// Equal counts mean the SQL ended with a marker, so each piece is followed by its
		// parameter; "FROM #macroparam#" with ["T1"] gives "FROM T1".
		if(marcoParam.size() == len){
			for (int i = 0; i < len; i++) {
				sbResult.append(splits[i]).append(marcoParam.get(i));
			}

		}else if(marcoParam.size() == len-1){
			// One parameter fewer than pieces means markers sit between text. "FROM #macroparam#
			// WHERE x=1" with ["T1"] splits into two pieces, yields "FROM T1", and then the last
			// piece is appended.
			for (int i = 0; i < marcoParam.size(); i++) {
				sbResult.append(splits[i]).append(marcoParam.get(i));
			}
			sbResult.append(splits[marcoParam.size()]);
		}else{
			// Any other count is a mismatch; the message carries both the SQL and the parameter
			// list for diagnosis.
			String msg = "SQL语句的宏定义有错误，和传入参数不匹配，SQL为" + sql + "，参数为" + marcoParam.toString();
			throw new SwordBaseCheckedException(msg);
		}

		return sbResult.toString();
	}

	@Override
	public String processPageSQL(String sqlKey, String sql, String[] tables, SQLParam parameter) throws SwordBaseCheckedException {
		// Paging is unsupported in this base class and always throws.
		throw new SwordBaseCheckedException("暂不支持SQL Server查询分页功能");
	}

	@Override
	public String processOrderBySQL(String sql, SQLParam parameter) throws SQLException {
		// With no ordering requested, the SQL is returned as it is, without the wrapping subquery.
		if(parameter.getOrerByParams().isEmpty())
		{
			return sql;
		}
		
		// Wraps the query as derived table T so the ORDER BY applies to its output. For example,
		// "SELECT a,b FROM X" with a ascending and b descending becomes "SELECT * FROM (SELECT a,b
		// FROM X) T ORDER BY a ASC,b DESC". Column names are appended verbatim.
		StringBuilder orderBySQL = new StringBuilder("SELECT * FROM (");
			
		orderBySQL.append(sql).append(") T ORDER BY ");
		for(OrderByParam param : parameter.getOrerByParams()){
			orderBySQL.append(param.getColumnName());
			if(param.isAsc()){
				orderBySQL.append(" ASC,");
			}else{
				orderBySQL.append(" DESC,");
			}
		}
		
		// Drops the trailing comma; at least one entry exists because the empty case already
		// returned.
		orderBySQL.setLength(orderBySQL.length() - 1);			
		return orderBySQL.toString();
	}

}

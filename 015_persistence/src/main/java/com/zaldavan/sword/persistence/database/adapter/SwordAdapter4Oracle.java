/*
 * Adapts the shared database adapter to Oracle. It builds Oracle SQL fragments: hex, date and
 * timestamp literals, the current-time query, a dbms_job submission block and a rownum paging
 * wrapper. It binds parameters with Oracle-specific null types and stream handling, and reads
 * BLOB, CLOB and NUMBER columns into Java values. Each method either overrides or delegates to the
 * base adapter, and it reaches the driver's PreparedStatement through getVendorObject. Byte reads
 * run from getBytes into getBlobByte, while setBytes hands large arrays to setBinaryStream. Paging
 * changes the SQLParam and PageParam it is given, so the returned SQL must run with that same
 * parameter object.
 */
package com.zaldavan.sword.persistence.database.adapter;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.paramtype.PageParam;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.persistence.database.handler.SwordDBMetaInfo;
import com.zaldavan.sword.persistence.database.handler.SwordPreparedStatement;
import com.zaldavan.sword.persistence.handler.FieldHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import oracle.jdbc.rowset.OracleCachedRowSet;

/**
 * Oracle类型数据库适配器
 */
public class SwordAdapter4Oracle extends AbsDBAdapter {
	/**
	 * RowSet.populate() <BR/>
	 * RowSet填充数据 <BR/>
	 * 
	 * @param rs
	 * @return ResultSet
	 * @throws SQLException
	 */
	@Override
	public ResultSet populate(ResultSet rs) throws SQLException {
		// Copies every row of the open cursor into a cached row set, so the caller can still read
		// the data after the source result set is closed below.
		OracleCachedRowSet ocrs = new OracleCachedRowSet();
		ocrs.populate(rs);
		rs.close();
		return ocrs;
	}

	/**
	 * 返回二进制常量的SQL语句. <BR/>
	 * 
	 * @param value
	 *          HEXTORAW('value')
	 */
	@Override
	public String getBinaryConstant(final String value) {
		return "HEXTORAW('" + value + "')";
	}

	/**
	 * 返回查询数据库当前时间的SQL语句
	 * 
	 * @return select sysdate value from dual
	 */
	@Override
	public String getNow() throws SQLException {
		return "select sysdate value from dual";
	}

	/**
	 * 返回Date常量的SQL语句. <BR/>
	 * Oracle : TO_DATE('[value] 00:00:00', 'YYYY-MM-DD HH24:MI:SS')
	 * 
	 * @param value
	 */
	public String getDateConstant(String value) {
		// Date.valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException on any
		// other form. Its toString pads month and day to two digits, so the text always fits the
		// TO_DATE mask.
		value = Date.valueOf(value).toString();
		return "TO_DATE('" + value + " 00:00:00', 'YYYY-MM-DD HH24:MI:SS')";
	}

	/**
	 * 返回Timestamp常量的SQL语句. <BR/>
	 * Oracle : TO_DATE('[value]', 'YYYY-MM-DD HH24:MI:SS')
	 * 
	 * @param value
	 */
	public String getTimestampConstant(String value) {
		// Timestamp.valueOf rejects text not in yyyy-[m]m-[d]d hh:mm:ss[.f...] form, and its
		// toString always carries a fractional part of at least .0. The cut at the first dot drops
		// that part because the HH24:MI:SS mask has no fraction field, so sub-second precision is
		// lost.
		value = Timestamp.valueOf(value).toString();
		int i = value.indexOf('.');
		if (i != -1) {
			value = value.substring(0, i);
		}
		return "TO_DATE('" + value + "', 'YYYY-MM-DD HH24:MI:SS')";
	}

	/**
	 * CHAR类型的空值按VARCHAR设置
	 */
	@Override
	public void setNull(SwordPreparedStatement prep, int parameterIndex, final int sqlType) throws SQLException {

		if (sqlType == Types.CHAR) {
			((PreparedStatement) prep.getVendorObject()).setNull(parameterIndex, Types.VARCHAR);
		} else {
			((PreparedStatement) prep.getVendorObject()).setNull(parameterIndex, sqlType);
		}
	}

	@Override
	public byte[] getBytes(ResultSet rs, final int columnIndex) throws SQLException {
		byte[] result = null;
		try {
			// Null comes back only when the column itself is NULL; an empty BLOB yields a
			// zero-length array.
			result = getBlobByte(rs, columnIndex);
		} catch (IOException e) {
			// A read failure is raised as an SQLException, so it is not mistaken for a NULL column.
			throw new SQLException("读取BLOB字段时发生错误", e);
		}
		return result;
	}

	@Override
	public byte[] getBytes(ResultSet rs, final String columnName) throws SQLException {
		byte[] result = null;
		try {
			result = getBlobByte(rs, columnName);
		} catch (IOException e) {
			throw new SQLException("读取BLOB字段时发生错误", e);
		}
		return result;
	}

	/**
	 * 读取CLOB字段的全部内容
	 * 
	 * @param rs
	 * @param columnName
	 * @return String
	 * @throws SQLException
	 */
	@Override
	public String getClobString(ResultSet rs, final String columnName) throws SQLException {
		Clob tmpClob = null;

		tmpClob = rs.getClob(columnName);
		if (tmpClob == null) {
			return null;
		} else {
			// CLOB positions start at 1, so reading from 1 for the full length returns the whole
			// text; the long length is narrowed to int for getSubString.
			return tmpClob.getSubString(1L, (int) tmpClob.length());
		}
	}

	@Override
	public String getClobString(ResultSet rs, final int columnIndex) throws SQLException {
		Clob tmpClob = null;

		tmpClob = rs.getClob(columnIndex);
		if (tmpClob == null) {
			return null;
		} else {
			return tmpClob.getSubString(1L, (int) tmpClob.length());
		}
	}

	/**
	 * 在OracleDBAdapter中的setBytes<br/>
	 * 如果传入的byte数组的大小大于等于4000字节，则转换byte[]->InputStream<br/>
	 * 再利用setBinaryStream进行处理<br/>
	 */
	@Override
	public void setBytes(SwordPreparedStatement prep, final int parameterIndex, final byte[] x) throws SQLException {
		// Arrays of 4000 bytes or more are bound through the stream path with their exact length.
		// Shorter arrays and null go straight to the driver's setBytes.
		if ((x != null) && (x.length >= 4000)) {
			ByteArrayInputStream is = new ByteArrayInputStream(x);
			setBinaryStream(prep, parameterIndex, is, x.length);
			try {
				is.close();
			} catch (IOException ex) {
				throw new SQLException("关闭字段数组读取流时发生错误", ex);
			}
		} else {
			((PreparedStatement) prep.getVendorObject()).setBytes(parameterIndex, x);
		}
	}

	@Override
	public void setBinaryStream(final SwordPreparedStatement prep, final int parameterIndex, final InputStream x, final int length)
			throws SQLException {
		PreparedStatement ps = (PreparedStatement) prep.getVendorObject();
		// A null stream is bound as a typed BLOB null, and length is ignored in that case.
		if (x == null) {
			ps.setNull(parameterIndex, Types.BLOB);
		} else {
			ps.setBinaryStream(parameterIndex, x, length);
		}
	}

	@Override
	public void setString(SwordPreparedStatement prep, final int parameterIndex, final String x) throws SQLException {
		((PreparedStatement) prep.getVendorObject()).setString(parameterIndex, x);
	}

	@Override
	public void setAsciiStream(final SwordPreparedStatement prep, final int parameterIndex, final InputStream x, final long length)
			throws SQLException {
		if (x == null) {
			((PreparedStatement) prep.getVendorObject()).setNull(parameterIndex, Types.CLOB);
		} else {
			// InputStreamReader decodes the bytes with the platform default charset. The long
			// length is narrowed to int and passed on as the count for setCharacterStream.
			setCharacterStream(prep, parameterIndex, new InputStreamReader(x), (int) length);
		}
	}

	@Override
	public void setCharacterStream(final SwordPreparedStatement prep, final int parameterIndex, final Reader x, final int length)
			throws SQLException {
		PreparedStatement ps = (PreparedStatement) prep.getVendorObject();
		if (x == null) {
			ps.setNull(parameterIndex, Types.CLOB);
		} else {
			ps.setCharacterStream(parameterIndex, x, length);
		}
	}

	/**
	 * 读取BLOB字段的全部内容
	 * 
	 * @param rs
	 * @param index
	 * @return byte[]
	 * @throws SQLException
	 * @throws IOException
	 */
	@Override
	public byte[] getBlobByte(ResultSet rs, final int index) throws SQLException, IOException {
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		try {
			// Reads the BLOB in 512-byte chunks until the stream returns -1, appending only each
			// chunk's actual length. The finally block closes both streams whether the read
			// completes or throws.
			Blob b = rs.getBlob(index);
			if (b == null) {
				return null;
			}
			in = b.getBinaryStream();
			baos = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int len = -1;
			while ((len = in.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			return baos.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
	}

	/**
	 * 读取BLOB字段的全部内容
	 * 
	 * @param rs
	 * @param columnName
	 * @return byte[]
	 * @throws SQLException
	 * @throws IOException
	 */
	@Override
	public byte[] getBlobByte(ResultSet rs, final String columnName) throws SQLException, IOException {
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		try {
			// Same chunked read and cleanup as the index variant, with the column looked up by
			// name.
			Blob b = rs.getBlob(columnName);
			if (b == null) {
				return null;
			}
			in = b.getBinaryStream();
			baos = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int len = -1;
			while ((len = in.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			return baos.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
	}

	@Override
	public String getString(ResultSet rs, final int columnIndex) throws SQLException {
		return super.getString(rs, columnIndex);
	}

	@Override
	public String getString(ResultSet rs, final String columnName) throws SQLException {
		return super.getString(rs, columnName);
	}

	/**
	 * 无小数位的数值字段，若值为整数则转换为Integer
	 */
	@Override
	public Object getObject(ResultSet rs, final int columnIndex, final int scale) throws SQLException {
		Object val = rs.getObject(columnIndex);
		if (val instanceof java.math.BigDecimal && scale <= 0) {

			// Only BigDecimal values with scale zero or below are narrowed, and the test uses the
			// absolute value. So 42 gives 42.0 - 42 = 0 and becomes Integer 42, and -7 becomes
			// Integer -7. A value of 3.5 gives 0.5 and stays a BigDecimal.
			java.math.BigDecimal decimal = ((java.math.BigDecimal) val).abs();
			if (decimal.doubleValue() - decimal.intValue() < 0.00000001d) {
				val = new Integer(((java.math.BigDecimal) val).intValue());
			}
		}
		return val;
	}

	/**
	 * 无小数位的数值字段，若值为整数则转换为Integer
	 * 
	 * @param rs
	 * @param columnName
	 * @param scale
	 * @return Object
	 * @throws SQLException
	 */
	@Override
	public Object getObject(ResultSet rs, final String columnName, final int scale) throws SQLException {
		Object value = rs.getObject(columnName);
		if (value instanceof java.math.BigDecimal && scale <= 0) {
			java.math.BigDecimal decimal = ((java.math.BigDecimal) value).abs();
			if (decimal.doubleValue() - decimal.intValue() < 0.00000001d) {
				value = new Integer(((java.math.BigDecimal) value).intValue());
			}
		}
		return value;
	}

	/**
	 * 生成通过dbms_job提交存储过程的PL/SQL语句，只支持IN参数
	 */
	@Override
	public String createTempJob(String procedure, SQLParam parameter) throws SQLException {
		// The procedure call is written inside the quoted what-string of dbms_job.submit, followed
		// by sysdate as the first run time, a null interval and true. For procedure P with IN
		// values a'b and 5, the block reads: declare job binary_integer; begin
		// dbms_job.submit(job,'P(''a''''b'',5);', sysdate,null,true); commit; end;
		StringBuilder sb = new StringBuilder();
		sb.append("declare job binary_integer; ");
		sb.append("begin dbms_job.submit(job,'");
		sb.append(procedure).append("(");
		if (parameter != null && parameter.getCountParams() > 0) {
			List<SQLParam.ProcedureParameterType> types = parameter.getProcedureParameterTypes();
			for (int i = 0; i < parameter.getCountParams(); i++) {
				Object p = parameter.get(i);
				// Checked per parameter, so a non-IN type at any position aborts the whole build.
				// The type list needs at least as many entries as there are parameters.
				if (!SQLParam.ProcedureParameterType.In.equals(types.get(i))) {
					throw new SQLException("临时数据库任务只支持IN参数");
				}
				if (p instanceof String) {
					// 字符串位于两层嵌套的字面量中，单引号需双重转义
					sb.append("''").append(((String) p).replace("'", "''''")).append("''");
				} else if (p instanceof java.util.Date) {
					// 日期常量位于外层字面量中，单引号需转义
					sb.append(getTimestampConstant(new Timestamp(((java.util.Date) p).getTime()).toString()).replace("'", "''"));
				} else {
					// Any other value, numbers included, is written in its toString form without
					// quotes.
					sb.append(p);
				}
				sb.append(",");
			}
			// Drops the trailing comma after the last argument. With no parameters this step is
			// skipped and the call is written as P().
			sb.setLength(sb.length() - 1);
		}
		sb.append(");', sysdate,null,true); commit; end;");
		return sb.toString();
	}

	@Override
	public void registerProcedureParmeter(CallableStatement statement, SQLParam params, int parameterIndex) throws SQLException {

		Object param = params.get(parameterIndex);
		SQLParam.ProcedureParameterType type = (SQLParam.ProcedureParameterType) params.getProcedureParameterTypes().get(parameterIndex);

		// A ResultSet.class placeholder in an Out slot marks a cursor result. SQLParam positions
		// are 0-based while JDBC positions start at 1, hence parameterIndex + 1.
		if (type.equals(SQLParam.ProcedureParameterType.Out) && param == ResultSet.class) {
			// 游标输出参数按Oracle游标类型(-10)注册
			statement.registerOutParameter((parameterIndex + 1), -10);
		} else {
			super.registerProcedureParmeter(statement, params, parameterIndex);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public String processPageSQL(String sqlKey, String sql, String[] tables, SQLParam parameter) throws SwordBaseCheckedException {
		PageParam page = parameter.getPageParam();
		// The count query copies only the caller's existing parameters, before the two paging
		// bounds are appended below. It runs on the data source named by the page.
		if (page.isDoCount()) {
			SQLParam p = new SQLParam();
			for (int i = 0; i < parameter.getCountParams(); i++) {
				p.addParam(parameter.get(i));
			}
			IPersistenceService ps = SwordPersistenceUtils.getPersistenceService();
			ps.setDatasouceName(page.getDatasource());
			BigDecimal rowcount = (BigDecimal) ps.queryBySql(sqlKey + "_RowCount", "select count(*) from (" + sql + ")",
					tables, p, new FieldHandler(1));
			page.setRowCount(rowcount.longValue());
		}
		int pageIndex = page.getPageIndex();
		int pageSize = page.getPageSize();
		StringBuilder sqlPage = new StringBuilder(sql.length() + 150);
		// Wraps the query twice: the inner level caps rows with rownum <= upper bound, and the
		// outer level drops rows at or below the lower bound using the aliased rownum column.
		sqlPage.append("select * from ( select row_.*, rownum " + SwordDBMetaInfo.PAGE_ROWNUM_NAME + " from ( ");
		sqlPage.append(sql);
		sqlPage.append(" ) row_ where rownum <= ?) where " + SwordDBMetaInfo.PAGE_ROWNUM_NAME + " > ?");
		// Bounds are appended in placeholder order, upper then lower. With pageIndex 3 and
		// pageSize 10 they are 30 and 20, which selects rows 21 to 30, so pageIndex counts from 1.
		parameter.addParam(Integer.valueOf(pageIndex * pageSize));
		parameter.addParam(Integer.valueOf((pageIndex - 1) * pageSize));
		// Clearing the flag means a later call with the same PageParam skips the count query.
		page.setDoCount(false);
		return sqlPage.toString();
	}

}

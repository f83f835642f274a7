/*
 * Adapts the shared database adapter to SQL Server. Hex literals use the 0x prefix and the current
 * time comes from GETDATE(). LOB nulls are rebound as VARCHAR or BINARY, and Short column values
 * are widened to Integer after the base conversion. Temporary jobs and cursor parameters are
 * refused with SQLException, and every other case falls back to the base class.
 */
package com.zaldavan.sword.persistence.database.adapter;

import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.persistence.database.handler.SwordPreparedStatement;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * SQLServer类型数据库适配器
 */
public class SwordAdapter4SQL extends AbsDBAdapter {

	/**
	 * Short类型的值转换为Integer返回
	 */
	@Override
	public Object getObject(ResultSet rs, final int columnIndex, final int scale) throws SQLException {
		Object value = super.getObject(rs, columnIndex, scale);
		if (value instanceof Short) {
			// The base result is converted through its text form, so Short 7 becomes "7" and then
			// Integer 7. Any other type, null included, is returned unchanged.
			return Integer.valueOf(String.valueOf(value));
		}
		return value;
	}

	/**
	 * Short类型的值转换为Integer返回
	 */
	@Override
	public Object getObject(ResultSet rs, final String columnName, final int scale) throws SQLException {
		Object value = super.getObject(rs, columnName, scale);
		if (value instanceof Short) {
			return Integer.valueOf(String.valueOf(value));
		}
		return value;
	}

	/**
	 * 返回二进制常量的SQL语句. <BR/>
	 * 
	 * @param value
	 *          0xvalue
	 */
	@Override
	public String getBinaryConstant(final String value) {
		return "0x" + value;
	}

	/**
	 * 返回查询数据库当前时间的SQL语句
	 * 
	 * @return select GETDATE() value
	 * @throws SQLException
	 */
	@Override
	public String getNow() throws SQLException {
		return "select GETDATE() value ";
	}

	/**
	 * CLOB类型的空值按VARCHAR设置，BLOB类型的空值按BINARY设置<BR/>
	 */
	@Override
	public void setNull(SwordPreparedStatement prep, int parameterIndex, final int sqlType) throws SQLException {
		// -2 is the value of java.sql.Types.BINARY; every type other than CLOB and BLOB passes
		// through unchanged.
		if (sqlType == Types.CLOB) {
			((PreparedStatement) prep.getVendorObject()).setNull(parameterIndex, Types.VARCHAR);
		} else if (sqlType == Types.BLOB) {
			((PreparedStatement) prep.getVendorObject()).setNull(parameterIndex, -2);
		} else {
			((PreparedStatement) prep.getVendorObject()).setNull(parameterIndex, sqlType);
		}
	}

	/**
	 * MSSQL暂时不支持临时数据库任务(JOB)
	 */
	@Override
	public String createTempJob(String procedure, SQLParam parameter) throws SQLException {
		// Always throws, so callers never get a job statement for this database.
		throw new SQLException("暂不支持创建SQLServer的数据库任务");
	}

	/**
	 * 注册存储过程参数，不支持游标对象
	 */
	@Override
	public void registerProcedureParmeter(CallableStatement statement, SQLParam params, int parameterIndex) throws SQLException {

		Object param = params.get(parameterIndex);
		SQLParam.ProcedureParameterType type = (SQLParam.ProcedureParameterType) params.getProcedureParameterTypes().get(parameterIndex);
		// A ResultSet.class placeholder marks a cursor slot. It is rejected for every direction
		// before the base registration is reached, with a separate message when it is an IN
		// parameter.
		if (param == ResultSet.class) {
			if (type.equals(SQLParam.ProcedureParameterType.In)) {
				throw new SQLException("不能将游标对象传给被调用的存储过程");
			}
			throw new SQLException("暂不支持将游标对象传给被调用的存储过程");
		} else {
			super.registerProcedureParmeter(statement, params, parameterIndex);
		}
	}
}

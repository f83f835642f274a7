package com.zaldavan.sword.persistence.database.handler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.sql.SQLException;

/**
 * <p>
 * 操作数据库时可能出现的异常类
 * </p>
 */
public class SwordSQLException extends SwordBaseCheckedException {

	private static final long serialVersionUID = -4872572576857143719L;
	/**
	 * <p>
	 * 数据库错误码
	 * </p>
	 */
	private int sqlErrorCode = 0;

	/**
	 * <p>
	 * 数据库状态
	 * </p>
	 */
	private String sqlState = null;

	public SwordSQLException(String msg, SQLException e) {
		super(msg, e);
		// The vendor error code and SQLState are copied from the cause, so callers can branch on
		// them without unwrapping the exception.
		sqlErrorCode = e.getErrorCode();
		sqlState = e.getSQLState();
	}

	public SwordSQLException(String msg) {
		super(msg);
		// A value of -1 marks an error with no SQLException behind it. The field's default is 0,
		// and that value is never left in place by either constructor.
		sqlErrorCode = -1;
		sqlState = null;
	}

	/**
	 * <p>
	 * 获得数据错误码
	 * </p>
	 * 
	 * @return 数据库错误码
	 */
	public int getSqlErrorCode() {
		return sqlErrorCode;
	}

	/**
	 * <p>
	 * 获得数据库状态
	 * </p>
	 * 
	 * @return 数据库状态
	 */
	public String getSqlState() {
		return sqlState;
	}
}

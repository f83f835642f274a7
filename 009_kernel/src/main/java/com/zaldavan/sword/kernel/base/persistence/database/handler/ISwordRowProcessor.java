/*
 * Callback for JDBC result rows: processor gets the ResultSet with a row value, end gets the
 * ResultSet alone; both may throw SQLException.
 */
package com.zaldavan.sword.kernel.base.persistence.database.handler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 描述:数据行处理
 * @param <T>
 */
public interface ISwordRowProcessor<T> {

	public void processor(ResultSet rs,T row) throws SQLException;
	
	public void end(ResultSet rs) throws SQLException;
}

package com.zaldavan.sword.kernel.base.persistence.database.handler;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL查询结果处理接口
 * 
 * @param <T>
 */
public interface ISwordResultHandler<T> extends Serializable {

	/**
	 * 处理查询结果集
	 * 
	 * @param rs
	 *            结果集
	 * @return T 处理后的查询结果
	 */
	public T handleResult(ResultSet rs) throws SQLException;

}

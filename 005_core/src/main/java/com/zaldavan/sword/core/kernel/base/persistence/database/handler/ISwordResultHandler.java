/*
 * Turns a whole JDBC ResultSet into one result of type T, letting any SQLException propagate.
 */
package com.zaldavan.sword.core.kernel.base.persistence.database.handler;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 描述:将查询结果集处理成定制对象
 * @param <T>
 */
public interface ISwordResultHandler<T>  extends Serializable{
	
	public T handleResult(ResultSet rs) throws SQLException;

}

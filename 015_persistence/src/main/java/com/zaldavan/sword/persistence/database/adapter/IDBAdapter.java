package com.zaldavan.sword.persistence.database.adapter;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.persistence.database.handler.SwordPreparedStatement;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * 数据库适配器，用于根据不同的数据库类型进行业务差异处理
 * 
 */
public interface IDBAdapter {

	/**
	 * 设置当前连接
	 * @param conn
	 */
	void setConn(Connection conn) throws SQLException;

	/**
	 * 数据库对象赋值
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	ResultSet populate(ResultSet rs) throws SQLException;

	/**
	 * 按照数据库类型构建二进制
	 * 例如mysql  X'0A'
	 * @param s 16进制字符串
	 * @return String
	 */	
	String getBinaryConstant(String s);
	

	/**
	 * 按照数据库类型获取当前时间
	 * 例如mysql  now()
	 * @return
	 * @throws SQLException
	 */
	String getNow() throws SQLException;

	/**
	 * 处理停止执行出现问题时，数据库非标准取消操作
	 * @param stat
	 * @throws SQLException
	 */
	void cancel(Statement stat) throws SQLException;


	/**
	 * Column indexes in these getters are 1-based as in JDBC; AbsDBAdapter passes each getter
	 * straight to the ResultSet.
	 */
	byte[] getBytes(ResultSet rs, int columnIndex) throws SQLException;


	byte[] getBytes(ResultSet rs, String columnLabel) throws SQLException;

	String getString(ResultSet rs, int columnIndex) throws SQLException;

	String getString(ResultSet rs, String columnName) throws SQLException;

	/**
	 * scale is offered to adapters that need it; AbsDBAdapter ignores it.
	 */
	Object getObject(ResultSet rs, int columnIndex, int scale) throws SQLException;

	Object getObject(ResultSet rs, String columnName, int scale) throws SQLException;

	Reader getCharacterStream(ResultSet rs, int columnIndex) throws SQLException;

	Reader getCharacterStream(ResultSet rs, String columnName) throws SQLException;

	String getClobString(ResultSet rs, int columnIndex) throws SQLException;

	String getClobString(ResultSet rs, String columnName) throws SQLException;

	/**
	 * Returns null for SQL NULL and the full content otherwise; AbsDBAdapter reads the whole value
	 * into memory.
	 */
	byte[] getBlobByte(ResultSet rs, String columnName) throws SQLException, IOException;

	byte[] getBlobByte(ResultSet rs,int index) throws SQLException,IOException;

	/**
	 * Setters take the Sword wrapper; AbsDBAdapter casts getVendorObject() to PreparedStatement,
	 * so the wrapper must hold one. parameterIndex is 1-based.
	 */
	void setString(SwordPreparedStatement prep, int parameterIndex, String x) throws SQLException;

	/**
	 * length counts characters here but bytes for setAsciiStream and setBinaryStream, following
	 * JDBC.
	 */
	void setCharacterStream(SwordPreparedStatement prep, int parameterIndex, Reader x, int length) throws SQLException;

	void setAsciiStream(SwordPreparedStatement prep, int parameterIndex, InputStream x, long length) throws SQLException;

	void setNull(SwordPreparedStatement prep, int parameterIndex, int sqlType) throws SQLException;

	void setBytes(SwordPreparedStatement prep, int parameterIndex, byte[] x) throws SQLException;

	void setBinaryStream(SwordPreparedStatement prep, int parameterIndex, InputStream x, int length) throws SQLException;

    /**
     * 创建临时任务（任务创建成功后自动执行）
     * @param storedProcedureName
     * @param parameter
     * @throws SQLException
     */
    String createTempJob(String storedProcedureName, SQLParam parameter) throws SQLException ;
	
	/**
	 * 注册存储过程参数
	 * @param statement
	 * @param params
	 * @param parameterIndex
	 * @throws SQLException
	 */
	void registerProcedureParmeter(CallableStatement statement, SQLParam params, int parameterIndex) throws SQLException ;
	
	/**
	 * 处理sql中的变量替换。
	 * @param sql              包含宏定义的sql
	 * @param marcoParam  宏定义参数列表
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	String processMarcoSql(String sql, List<String> marcoParam) throws SwordBaseCheckedException;

	
	/**
	 * 处理sql的分页语法。
	 * 根据数据库的类型，在传入的sql前后，自动添加分页语法。根据页宽信息，根据sqlKey可以自动计算总记录数。
	 * @param sqlKey   sql语句的key值，记录和数据库类型无关。
	 *                 如果为null值，表示改语句不需要自动生成记录总数
	 * @param sql          传入sql语句，可能包含宏定义
	 * @param tables    sql中包含表，用于生成记录数语句。
	 *                 如果为null值，则包含sqlKey一个字符串
	 * @param parameter  多数参数及处理后的最新sql，根据数据库类型，不仅处理记录还能处理参数。
	 * @return           返回生成分页语句后的sql。
	 */
	String processPageSQL(String sqlKey, String sql, String[] tables, SQLParam parameter) throws SwordBaseCheckedException;
	
	/**
	 * 根据数据库的类型，在传入的sql前后，自动添加排序语法。
	 * @param sql          传入sql语句
	 * @param parameter    多数参数及处理后的最新sql，根据数据库类型，不仅处理记录还能处理参数。
	 * @return             返回生成排序语句后的sql。
	 */
	String processOrderBySQL(String sql, SQLParam parameter)throws SQLException;
	
}

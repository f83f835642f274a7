package com.zaldavan.sword.kernel.base.persistence.database.handler;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>
 * 数据库连接处理器
 * 
 */
public interface ISwordDbConnection extends Connection
{
  /**
   * 获取数据库连接编号
   * 
   * @return
   */
  int getID();

  /**
   * 获取数据源 <br>
   * 
   * @return ISwordDataSource
   */
  ISwordDataSource getDataSource();

  /**
   * 是否在Seerver Runtime平台上创建的，返回是表示此连接使用完之后是归还给不同的数据源
   * 
   * @return boolean
   */
  boolean isJndiDsConnection();

  /**
   * <p>
   * 创建Statement,支持数据库监控提示信息 
   * </p>
   * 
   * @param sql
   * @return Statement
   * @throws SQLException
   */
  Statement createStatement(String sql) throws SQLException;
}

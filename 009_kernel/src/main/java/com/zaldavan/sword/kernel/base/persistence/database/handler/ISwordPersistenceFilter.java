package com.zaldavan.sword.kernel.base.persistence.database.handler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;

/**
 * 平台数据持久过滤器接口，用来过滤SQL执行时抛出的异常。
 * 根据实际环境业务需求，对需要自定义处理的异常进行处理。
 * 
 */
public interface ISwordPersistenceFilter
{
  /**
   * 数据库相关的操作类型
   * 
   */
  public enum Type
  {
    /** 查询操作 */
    SELECT,
    /** 单行插入操作 */
    INSERT,
    /** 多行插入操作 */
    BATCH_INSERT,
    /** 更新操作 */
    UPDATE,
    /** 批量更新操作 */
    BATCH_UPDATE,
    /** 删除操作 */
    DELETE,
    /** 批量删除操作 */
    BATCH_DELETE,
    /** 插入或更新操作（即有插入或者更新或者删除操作） */
    INSERT_OR_UPDATE,
    /** 存储过程调用操作 */
    PROCEDURE,
    /** 函数调用操作 */
    FUNCTION,
    /** DDL操作 */
    DDL,
    /** 其他操作 */
    OTHERS
  }


  /**
   * 在执行持久操作之前被调用。
   * 
   * @param sqlType 数据库操作类型
   * @param key SQL语句的编号
   * @param sql 实际执行的SQL语句
   * @param databaseKey 执行SQL语句的数据源标识
   * @param tables 此条SQL语句所涉及的表列表
   * @param sqlParam SQL执行参数
   * @param connectionId 执行SQL语句的数据库连接编号
   * @throws SwordBaseCheckedException
   */
  void before(ISwordPersistenceFilter.Type sqlType,
      String key,
      String sql,
      String databaseKey,
      String[] tables,
      SQLParam sqlParam,
      int connectionId) throws SwordBaseCheckedException;

  /**
   * 在执行持久操作抛出异常时被调用。
   * 
   * @param runningTime 给SQL的总执行时间
   * @throws SwordBaseCheckedException
   */
  void after(int runningTime) throws SwordBaseCheckedException;
  
}

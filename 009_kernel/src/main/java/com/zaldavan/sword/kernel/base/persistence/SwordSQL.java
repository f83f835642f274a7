/*
 * Wraps one configured SQL statement with its key, table list and config version, and works out
 * two facts once when it is built. The statement kind comes from the leading keyword of the
 * trimmed, upper-cased text. It counts as dynamic when the text contains SQLParam.MACRO_PARAMETER.
 */
package com.zaldavan.sword.kernel.base.persistence;

import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordPersistenceFilter;

/**
 * 
 * Sword SQL语句描述对象，在SQL语句配置文件中加载产生。
 * 
 */
public class SwordSQL
{
  /**
   * SQL语句标识
   */
  public final String key;
  /**
   * SQL语句
   */
  public final String sql;
  /**
   * SQL所涉及的表列表
   */
  public final String[] tables;
  /**
   * SQL语句类型
   */
  public final ISwordPersistenceFilter.Type type;
  /**
   * SQL语句所在SQL配置文件的版本号
   */
  public final int version;
  /**
   * 是否可执行动态SQL
   */
  public final boolean isDynamic;

  public SwordSQL(String key, String sql, String[] tables, int version)
  {
    this.key = key;
    // Trimming lets parseType match a keyword even after leading whitespace; a null sql throws
    // NullPointerException here.
    this.sql = sql.trim();
    this.tables = tables;
    this.type = parseType(this.sql);
    this.version = version;
    // Reads the untrimmed text, which gives the same answer because trimming only removes
    // whitespace at the ends.
    this.isDynamic = sql.contains(SQLParam.MACRO_PARAMETER);
  }

  private static ISwordPersistenceFilter.Type parseType(String SQL)
  {
    String tempSQL = SQL.toUpperCase();
    // Matching is by prefix only, so "  select * from t" becomes SELECT, while "WITH x AS (...)
    // SELECT ..." falls through to OTHERS.
    if (tempSQL.startsWith("SELECT"))// 查询
    {
      return ISwordPersistenceFilter.Type.SELECT;
    }
    else if (tempSQL.startsWith("INSERT"))// 插入
    {
      return ISwordPersistenceFilter.Type.INSERT;
    }
    else if (tempSQL.startsWith("UPDATE"))// 更新
    {
      return ISwordPersistenceFilter.Type.UPDATE;
    }
    else if (tempSQL.startsWith("DELETE"))// 删除
    {
      return ISwordPersistenceFilter.Type.DELETE;
    }
    else if (tempSQL.startsWith("MERGE"))
    {
      return ISwordPersistenceFilter.Type.INSERT_OR_UPDATE;
    }
    else if (tempSQL.startsWith("?")
        && (tempSQL.indexOf("CALL") != -1))
    {
      // 判断存储函数的方式最好改为通过Parameters参数是否含有返回参数判断。
      return ISwordPersistenceFilter.Type.FUNCTION;
    }
    else if (tempSQL.startsWith("CALL"))
    {
      // Escape syntax such as "{call p(?)}" starts with "{" and ends up as OTHERS, not PROCEDURE.
      return ISwordPersistenceFilter.Type.PROCEDURE;
    }
    else
    {
      return ISwordPersistenceFilter.Type.OTHERS;
    }

  }
}

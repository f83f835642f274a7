package com.zaldavan.sword.kernel.base.persistence.paramtype;

/**
 * 查询排序参数
 * 
 */
public class OrderByParam
{
  /**
   * 表字段名
   */
  private final String columnName;
  /**
   * 是否为升序，否则降序
   */
  private final boolean isAsc;

  /**
   * 构造器
   * 
   * @param columnNme 表字段名称
   * @param isAsc true表示升序，否则降序
   */
  public OrderByParam(String columnNme, boolean isAsc)
  {
    // The column name is stored unchanged, with no check for null or for its content.
    this.columnName = columnNme;
    this.isAsc = isAsc;
  }

  /**
   * 获取表字段名称
   * 
   * @return 字段名称
   */
  public String getColumnName()
  {
    return columnName;
  }

  /**
   * 获取是否为升序
   * 
   * @return true表示升序，否则降序
   */
  public boolean isAsc()
  {
    return isAsc;
  }
}

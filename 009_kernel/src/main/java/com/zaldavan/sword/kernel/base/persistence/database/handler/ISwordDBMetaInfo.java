package com.zaldavan.sword.kernel.base.persistence.database.handler;

/**
 * 数据库元数据接口
 * 
 */
public interface ISwordDBMetaInfo
{
  /**
   * 获得数据库名称，join/merge方式部署的多个应用使用同一个库时，
   * 产品名称会包含多个。
   * 
   * @return
   */
  String getName();

  /**
   * 设置数据库名称
   * 
   * @param name
   */
  void setName(String name);

  /**
   * 获得数据库类型
   * 
   * @see ISwordDbConstants
   * @return 数据库类型
   */
  int getType();

  /**
   * 设置数据库类型
   * 
   * @param type 数据库类型
   * @see ISwordDbConstants
   */
  void setType(int type);

}

package com.zaldavan.sword.kernel.base.persistence.database.handler;

import javax.sql.DataSource;

/**
 * 数据源接口，表示连接池中的一个数据源。
 * Sword平台，支持以不同的方式配置数据源，同时，允许管理员
 * 在平台不停的情况下，删除或动态加入新的数据源，为了解决这样一个问题，
 * 引入ISwordDataSource接口，平台上所有针对数据源的操作，无论jndi数据源还是
 * 非jndi数据源，将都通过ISwordDataSource接口中的具体方法，当管理员在页面上增加一个
 * 数据源，或更新数据源中的配置信息，则在用户页面端更新这个数据源配置信息，
 * 确保配置的数据源在运行中可以动态的从连接池使用和删除，并保持着连接池中数据源的
 * 数量和总数据库连接一致，而不需要重新启动服务器。
 * 
 */
public interface ISwordDataSource extends DataSource
{
  /**
   * 获取数据源相关信息的Vo类，提供数据源的编号，系统标识和配置文件路径等
   * 
   * @return
   */
  SwordDataSourceDescriptor getDataSourceDescriptor();

  /**
   * 获取数据源
   * 
   * @return
   */
  DataSource getDataSource();

  /**
   * 获取数据库方言
   * 
   * @return 数据库方言
   */
  ISwordDBMetaInfo getDatabaseMetaInfo();
}

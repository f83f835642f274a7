package com.zaldavan.sword.kernel.base.nosql;

/**
 * NoSQL数据源描述接口
 */
public interface ISwordNoSQLDataSourceDescriptor {

	/** 数据源名称 */
	String getName();

	/** 数据源别名 */
	String getAlias();

	/** 服务器地址，如 host1:port1,host2:port2 */
	String getURL();

	/** 数据库名称 */
	String getDatabase();

	/** 用户名 */
	String getUser();

	/** 密码（密文） */
	String getPassword();
}

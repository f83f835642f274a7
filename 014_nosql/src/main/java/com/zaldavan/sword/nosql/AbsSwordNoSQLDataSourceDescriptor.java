/*
 * Stores the identity and login settings of one NoSQL data source and exposes them through final
 * getters. Name and alias are fixed by the constructor. The url, database, user and password
 * fields are protected and stay null until a subclass assigns them, as the MongoDB data source
 * does right after creating its descriptor.
 */
package com.zaldavan.sword.nosql;

import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSourceDescriptor;

/**
 * 
 * <code>ISwordNoSQLDataSourceDescriptor</code>类的抽象类<br>
 * 
 * 建议其他类型的数据源描述类直接继承该类
 * 
 *
 * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSourceDescriptor
 */
public abstract class AbsSwordNoSQLDataSourceDescriptor implements ISwordNoSQLDataSourceDescriptor {

    private final String name;

    private final String alias;

    /**
     * Not final, so subclasses can fill these after construction; the getters below return null
     * until then.
     */
    protected String url;

    protected String database;

    protected String user;

    protected String password;

    /**
     * 构造函数
     * 
     * @param name
     *            数据源名称
     * @param alias
     *            数据源别名
     */
    public AbsSwordNoSQLDataSourceDescriptor(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    /*
     * 
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSourceDescriptor#getName()
     */
    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getAlias() {
        return alias;
    }

    @Override
    public final String getURL() {
        return url;
    }

    @Override
    public final String getDatabase() {
        return database;
    }

    @Override
    public final String getUser() {
        return user;
    }

    @Override
    public final String getPassword() {
        return password;
    }

}

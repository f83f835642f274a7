/*
 * Base class for per-data-source transaction managers. It fixes the data source name at
 * construction and holds a replaceable connection, leaving begin, commit and rollback to
 * subclasses.
 */
package com.zaldavan.sword.kernel.base.persistence.transaction;

import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordDbConnection;

/**
 * @description 抽象事务管理实现类
 */
public abstract class AbsSwordDbTransactionManager implements ISwordDbTransactionManager {
    
    /**
     * 当前事务管理使用的数据源名称
     */
    protected final String dsName;
    
    /**
     * 事务管理关联的数据库连接对象
     */
    protected ISwordDbConnection connection;
    
    /**
     * 带参构造函数
     * @param dsName 数据源名称
     */
    public AbsSwordDbTransactionManager(String dsName) {
        this.dsName = dsName;
    }
    
    @Override
    public void setConnection(ISwordDbConnection connection) {
        // Each call replaces the previous connection, and getConnection returns null until this is
        // first called.
        this.connection = connection;
    }
    
    @Override
    public ISwordDbConnection getConnection() {
        return this.connection;
    }
}

/*
 * A JDBC DataSource that also exposes its descriptor, the DataSource it holds and its database
 * metadata.
 */
package com.zaldavan.sword.core.kernel.base.persistence.database.handler;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 单数据源信息
 * 
 */
public interface ISwordDataSource extends DataSource {

    public SwordDataSourceDescriptor getDataSourceDescriptor();
    
    public DataSource getDataSource();
    
    public ISwordDBMetaInfo getDatabaseMetaInfo();
    
    /**
     * Both getConnection overloads add an autoClose flag to the standard DataSource methods; both
     * may throw SQLException.
     */
    public Connection getConnection(boolean autoClose) throws SQLException;

    public Connection getConnection(String username, String password, boolean autoClose) throws SQLException;
}

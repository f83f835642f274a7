/*
 * Hands out JDBC connections by data source name, looking the source up through the persistence
 * manager held in SwordComponentRef. The no-argument form reads the configured default name and
 * passes it to the named form. Both throw SQLException while the persistence component has not
 * started, so it must be running first.
 */
package com.zaldavan.sword.persistence.database.handler;

import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordDataSource;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <p>
 * SWORD数据库连接工厂类类, 用于获得连接实例对象
 * </p>
 */
public class SwordConnectionFactory {

    /**
     * <p>
     * 获得默认数据源的连接实例
     * </p>
     * 
     * @return 数据库连接实例
     * @throws SQLException
     */
    public static Connection getConnection() throws SQLException {
        if (SwordComponentRef.persistenceManager == null) {
            throw new SQLException("持久层组件未启动，无法使用持久层功能");
        }

        return getConnection(SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName());
    }

    /**
     * <p>
     * 获得指定数据源的连接实例
     * </p>
     * 
     * @param dsName 数据源名称
     * @return 数据库连接实例
     * @throws SQLException
     */
    public static Connection getConnection(String dsName) throws SQLException {
        if (SwordComponentRef.persistenceManager == null) {
            throw new SQLException("持久层组件未启动，无法使用持久层功能");
        }
        ISwordDataSource ds = SwordComponentRef.persistenceManager.getDsManager().getDsByName(dsName);

        // An unknown name returns null from the lookup. It is reported here as an SQLException
        // that names the data source, instead of failing with a NullPointerException on the call
        // below.
        if (ds == null) {
            throw new SQLException("不存在名为" + dsName + "的数据源");
        }
        return ds.getConnection();
    }
}

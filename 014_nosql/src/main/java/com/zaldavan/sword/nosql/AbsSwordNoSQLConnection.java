/*
 * Holds one driver-level connection object of type C, fixed at construction, and returns it
 * unchanged from getConnection; subclasses add the real operations and read the protected field
 * directly.
 */
package com.zaldavan.sword.nosql;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLConnection;

/**
 * 
 * NoSQL链接抽象类<br>
 * 
 * 其他类型的NoSQL链接可以直接继承该类
 * 
 *
 * @param <C>
 *            NoSQL连接
 *
 */
public abstract class AbsSwordNoSQLConnection<C> implements ISwordNoSQLConnection<C> {

    /**
     * 数据库连接
     */
    protected final C connection;

    /**
     * 连接构造函数
     * 
     * @param connection
     *            NoSQL连接对象
     */
    public AbsSwordNoSQLConnection(C connection) {
        this.connection = connection;
    }

    /* (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLConnection#getConnection()
     */
    @Override
    public final C getConnection() throws SwordBaseCheckedException {
        // Final, so every subclass returns the same stored object; nothing here throws the
        // declared checked exception.
        return connection;
    }

}

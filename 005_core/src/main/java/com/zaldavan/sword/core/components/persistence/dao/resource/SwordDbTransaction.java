/*
 * Wraps a JPA EntityTransaction as the framework's transaction manager. Each call first checks
 * whether the transaction is active, so a repeated begin, commit or rollback does nothing instead
 * of failing.
 */
package com.zaldavan.sword.core.components.persistence.dao.resource;

import com.zaldavan.sword.core.kernel.base.persistence.transaction.ISwordDbTransactionManager;

import java.sql.SQLException;

import javax.persistence.EntityTransaction;

public class SwordDbTransaction implements ISwordDbTransactionManager {
    private EntityTransaction et = null;

    SwordDbTransaction(EntityTransaction et) {
        this.et = et;
    }

    public void begin() throws SQLException {
        if (!et.isActive())
            et.begin();
    }

    public void commit(boolean enforcement) throws SQLException {
        if (et.isActive())
            et.commit();
    }

    public void rollback(boolean enforcement) throws SQLException {
        if (et.isActive())
            et.rollback();
    }

}

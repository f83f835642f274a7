/*
 * Runs bulk insert, update and delete of persist objects through the session's JDBC connection
 * rather than the EntityManager. Each method starts the session's transaction and takes its SQL
 * and parameter lists from the metadata of one class. It binds every row into a single
 * PreparedStatement and sends the rows in chunks. Success leaves the session status at 3 and any
 * failure leaves it at 4, which SwordPersistSessionManager.commitAll later turns into a commit or
 * a rollback; no commit or rollback is issued here.
 */
package com.zaldavan.sword.core.components.persistence.dao.resource;

import com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.SwordPersistObjectMetadata;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.utils.SwordDateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

import javax.persistence.EntityManager;

public class SwordPersistJDBCSession extends AbsSwordPersistSession {
    private static SwordLogUtils logger = SwordLogUtils
                                                       .getLogger(SwordPersistJDBCSession.class);

    SwordPersistJDBCSession(EntityManager em, boolean isReadOnly, String dataSourceName) {
        super(em, isReadOnly, dataSourceName);
    }

    /**
     * Stamps audit fields on each object and inserts the whole list as one JDBC batch. A null or
     * empty list skips the database work but still sets status 3 and returns true. Otherwise the
     * method either returns true or throws; it never returns false.
     */
    public boolean insertBatch(List<? extends IPersistObject> poList) throws SwordBaseCheckedException {
        try {
            startEmTransaction();
            // The timestamp is taken once before the loop, so every row in the call gets the same
            // create and modify time.
            Timestamp cur = SwordDateUtils.getCurrentTimestamp();
            if (poList != null && poList.size() > 0) {
                Connection conn = this.getJdbcConnection();
                // The first element's class picks the metadata and the insert SQL for the whole
                // list, and every element is bound with that metadata's parameter list.
                IPersistObject temp = poList.get(0);
                SwordPersistObjectMetadata meta = SwordPersistenceUtils.getPersistObjectMetadata(temp
                                                                                                         .getClass(), false);
                String sql = meta.getInsertSQL();
                PreparedStatement pstmt = conn.prepareStatement(sql);
                try {
                for (int m = 0; m < poList.size(); m++) {

                    IPersistObject po = poList.get(m);
                    // The object returned by processPo is the one bound below, hence the
                    // reassignment. Here the flag is true for all six fields, while updateBatch
                    // passes false for CREATETIME and CREATEUSER.
                    po = this.processPo(po, "CREATETIME", cur, true);
                    po = this.processPo(po, "LASTMODIFYTIME", cur, true);
                    po = this.processPo(po, "CREATEUSER", SwordSessionUtils.getUserID(),
                                        true);
                    po = this.processPo(po, "LASTMODIFYUSER", SwordSessionUtils.getUserID(),
                                        true);
                    po = this.processPo(po, "OPERSTATUS", "I", true);
                    po = this.processPo(po, "INVALID", "N", true);

                    int i = 0;
                    // JDBC parameters are 1-based, so i is incremented before each setObject, and
                    // values are bound in the order the metadata lists them.
                    for (Object value : meta.createInsertParamList(po)) {
                        i++;
                        pstmt.setObject(i, value);
                    }
                    pstmt.addBatch();

                    // flush the batch every 100 rows
                    if (m % 100 == 0 && m != 0) {
                        // Because m counts up, the first flush comes at m = 100, after 101 rows (0
                        // to 100), and then every 100 rows. For 250 objects the batches are 101,
                        // 100 and the 49 left over for the final executeBatch.
                        pstmt.executeBatch();
                    }
                }
                // Sends whatever is still queued after the last 100-row flush.
                pstmt.executeBatch();
                } finally {
                    // Closing in finally releases the statement even when a batch fails, before
                    // the catch below records the failure.
                    pstmt.close();
                }
            }
            // 3: pending commit
            this.setStatus(3);
            return true;
        } catch (Throwable t) {
            SwordBaseCheckedException ex = new SwordBaseCheckedException(
                                                                                         2000030009,
                                                                                         t);
            logger.error("batch insert 发生异常：", ex);
            // 4: pending rollback
            this.setStatus(4);
            throw ex;
        }
    }

    /**
     * Same flow as insertBatch but using the update-by-primary-key SQL. OPERSTATUS becomes U, and
     * CREATETIME and CREATEUSER are passed with the flag false while the other four fields get
     * true.
     */
    public boolean updateBatch(List<? extends IPersistObject> poList)
                                                                     throws SwordBaseCheckedException {
        logger.debug("SwordPersistSession em.updateBatch(poList): poList is " + poList);
        try {
            startEmTransaction();
            Timestamp cur = SwordDateUtils.getCurrentTimestamp();
            if (poList != null && poList.size() > 0) {
                Connection conn = this.getJdbcConnection();
                IPersistObject temp = poList.get(0);
                SwordPersistObjectMetadata meta = SwordPersistenceUtils.getPersistObjectMetadata(temp
                                                                                                         .getClass(), false);
                String sql = meta.getUpdateByPkSQL();
                PreparedStatement pstmt = conn.prepareStatement(sql);
                try {
                IPersistObject po = null;
                // Walks the list from last to first, so the flush test fires at m = 200 and m =
                // 100 while counting down. For 250 objects the batches are 50 (249 to 200), 100
                // (199 to 100) and a final 100 (99 to 0).
                for (int m = poList.size() - 1; m >= 0; m--) {
                    po = poList.get(m);
                    po = this.processPo(po, "CREATETIME", cur, false);
                    po = this.processPo(po, "LASTMODIFYTIME", cur, true);
                    po = this.processPo(po, "CREATEUSER", SwordSessionUtils.getUserID(),
                                        false);
                    po = this.processPo(po, "LASTMODIFYUSER", SwordSessionUtils.getUserID(),
                                        true);
                    po = this.processPo(po, "OPERSTATUS", "U", true);
                    po = this.processPo(po, "INVALID", "N", true);
                    int i = 0;
                    for (Object value : meta.createUpdateParamList(po)) {
                        i++;
                        pstmt.setObject(i, value);
                    }
                    pstmt.addBatch();
                    if (m % 100 == 0 && m != 0) {
                        pstmt.executeBatch();
                    }
                }
                pstmt.executeBatch();
                } finally {
                    pstmt.close();
                }
            }
            this.setStatus(3);
            return true;
        } catch (Throwable t) {
            SwordBaseCheckedException ex = new SwordBaseCheckedException(
                                                                                         2000030009,
                                                                                         t);
            logger.error("batch insert 发生异常：", ex);
            this.setStatus(4);
            throw ex;
        }
    }

    /**
     * Deletes each object by primary key, using the parameters the metadata derives from the
     * object. No audit fields are stamped and no timestamp is taken.
     */
    public boolean deleteBatch(List<? extends IPersistObject> poList)
                                                                     throws SwordBaseCheckedException {
        try {
            startEmTransaction();
            if (poList != null && poList.size() > 0) {
                Connection conn = this.getJdbcConnection();
                IPersistObject temp = poList.get(0);
                SwordPersistObjectMetadata meta = SwordPersistenceUtils.getPersistObjectMetadata(temp
                                                                                                         .getClass(), false);
                String sql = meta.getDeleteByPkSQL();
                PreparedStatement pstmt = conn.prepareStatement(sql);
                try {
                IPersistObject po = null;
                // Uses the same reverse walk and 100-row flush points as updateBatch.
                for (int m = poList.size() - 1; m >= 0; m--) {
                    po = poList.get(m);
                    int i = 0;
                    for (Object value : meta.createDeleteParamList(po)) {
                        i++;
                        pstmt.setObject(i, value);
                    }
                    pstmt.addBatch();
                    if (m % 100 == 0 && m != 0) {
                        pstmt.executeBatch();
                    }
                }
                pstmt.executeBatch();
                } finally {
                    pstmt.close();
                }
            }
            this.setStatus(3);
            return true;
        } catch (Throwable t) {
            SwordBaseCheckedException ex = new SwordBaseCheckedException(
                                                                                         2000030009,
                                                                                         t);
            logger.error("batch delelte 发生异常：", ex);
            this.setStatus(4);
            throw ex;
        }
    }

    /**
     * Deletes rows of class T from raw key values instead of objects, using the same
     * delete-by-primary-key SQL as deleteBatch.
     */
    public boolean deleteBatchByPrimaryKey(Class<? extends IPersistObject> T,
                                           List<? extends Object> keys) throws SwordBaseCheckedException {
        logger.debug("SwordPersistSession em.deleteBatchByPrimaryKey(keys): keys is: {} ,ClassName is: {}",
                     keys, T.getName());
        // Declared outside the try so the catch can log the key most recently bound. When
        // executeBatch fails, the failing row may be an earlier one in that batch.
        Object tempKey = null;
        try
        {
            startEmTransaction();
            if (keys != null && keys.size() > 0) {
                Connection conn = this.getJdbcConnection();
                SwordPersistObjectMetadata meta = SwordPersistenceUtils.getPersistObjectMetadata(T,
                                                                                                         false);
                String sql = meta.getDeleteByPkSQL();
                PreparedStatement pstmt = conn.prepareStatement(sql);
                try {
                Object key = null;
                for (int m = keys.size() - 1; m >= 0; m--) {
                    key = keys.get(m);
                    tempKey = key;

                    // Only parameter 1 is bound for each key, so each list entry supplies the
                    // whole value for the delete SQL's first placeholder.
                    pstmt.setObject(1, key);
                    pstmt.addBatch();
                    if (m % 100 == 0 && m != 0) {
                        pstmt.executeBatch();
                    }
                }
                pstmt.executeBatch();
                } finally {
                    pstmt.close();
                }
            }
            this.setStatus(3);
            return true;
        } catch (Throwable t) {
            SwordBaseCheckedException ex = new SwordBaseCheckedException(
                                                                                         2000030009,
                                                                                         t);
            logger.error("batch delelte 发生异常：正在删除的主键值：" + tempKey, ex);
            this.setStatus(4);
            throw ex;
        }
    }
}

/*
 * Keeps one persist session per multi-data-source name and access type, creating each on demand
 * from SwordDatasourceConf. getOrCreateSwordPersistSession fills a map keyed by name plus W or R.
 * commitAll and rollbackAll then settle each session according to the status it holds. releaseAll
 * frees connections and entity managers and empties the map, so later lookups build fresh
 * sessions.
 */
package com.zaldavan.sword.core.components.persistence.dao.resource;

import com.zaldavan.sword.core.components.persistence.dataSource.SwordDatasourceConf;
import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordMultiDataSourceInfo;
import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordPersistenceInfo;
import com.zaldavan.sword.core.components.persistence.jpa.SwordEntityManagerFactory;
import com.zaldavan.sword.core.kernel.base.persistence.database.ISwordPersistSession;
import com.zaldavan.sword.core.kernel.base.persistence.database.ISwordPersistSessionManager;
import com.zaldavan.sword.core.kernel.base.persistence.transaction.ISwordDbTransactionManager;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.persistence.EntityManager;

public class SwordPersistSessionManager implements ISwordPersistSessionManager {

    private static SwordLogUtils logger = SwordLogUtils
                                                       .getLogger(SwordPersistSessionManager.class);
    /**
     * These suffixes serve both as the map-key suffix and as the type passed to
     * getDatasourceNames.
     */
    public static final String TYPE_READ_WRITE = "W";
    public static final String TYPE_READ_ONLY = "R";
    /**
     * The key is the multi-data-source name followed by W or R; for example, a read-only session
     * for ds1 is stored as ds1R.
     */
    private Map<String, ISwordPersistSession> allPersistSession = null;

    public SwordPersistSessionManager() {
        allPersistSession = new HashMap<String, ISwordPersistSession>();
    }

    /**
     * An existing writable session is reused for both kinds of request. The R entry is looked up
     * only when isReadOnly is true, so a writable request never receives a read-only session.
     */
    public ISwordPersistSession getOrCreateSwordPersistSession(String multiDsName,
                                                               boolean isReadOnly) {
        ISwordPersistSession session = allPersistSession.get(multiDsName + TYPE_READ_WRITE);
        if (session == null && isReadOnly) {
            session = allPersistSession.get(multiDsName + TYPE_READ_ONLY);
        }
        if (session == null) {
            SwordPersistenceInfo persistenceInfo = SwordDatasourceConf.getInfo();
            SwordMultiDataSourceInfo multiDsInfo = persistenceInfo
                                                                  .getSwordMultiDataSourceInfo(multiDsName);
            List<String> dsNames = null;
            boolean isWritable = false;
            if (isReadOnly) {
                dsNames = multiDsInfo.getDatasourceNames(TYPE_READ_ONLY);
            }
            // fall back to the writable data sources when no read-only one is configured
            if (dsNames == null || dsNames.size() == 0) {
                dsNames = multiDsInfo.getDatasourceNames(TYPE_READ_WRITE);
                isWritable = true;
            }
            // When neither list holds a name, nothing is created or stored and null is returned.
            if (dsNames != null && dsNames.size() != 0) {
                int size = dsNames.size();
                // Picks one of the configured names at random, each equally likely; that choice
                // then stays with the map entry until releaseAll.
                Random r = new Random();
                int index = r.nextInt(size);
                String dataSourceName = dsNames.get(index);
                EntityManager em = SwordEntityManagerFactory.getInstance()
                                                                    .createEntityManager(dataSourceName);
                // Every session created here is the JDBC variant. Its read-only flag is true only
                // when a read-only data source was actually found.
                session = new SwordPersistJDBCSession(em, !isWritable, dataSourceName);

                // A read-only request that fell back to writable data sources is stored under W,
                // so later writable requests reuse that same session.
                allPersistSession.put(multiDsName + (isWritable ? TYPE_READ_WRITE : TYPE_READ_ONLY),
                                      session);
            }
        }
        return session;
    }

    public void releaseAll() {
        logger.debug("准备释放所有数据库资源,swordsessionid:{}", SwordSessionUtils.getSessionID());
        Collection<ISwordPersistSession> allSessions = allPersistSession.values();
        for (ISwordPersistSession session : allSessions) {
            // The cast holds because this map only receives SwordPersistJDBCSession instances.
            AbsSwordPersistSession pSession = ((AbsSwordPersistSession) session);
            pSession.releaseConn();
            pSession.getEntityManager().close();
        }
        // values() is a view of the map, so clearing it empties allPersistSession itself.
        allSessions.clear();
    }

    public void commitAll() throws SQLException {
        Collection<ISwordPersistSession> allSessions = allPersistSession.values();
        for (ISwordPersistSession session : allSessions) {
            AbsSwordPersistSession pSession = ((AbsSwordPersistSession) session);
            int status = pSession.getStatus();
            // Statuses of 2 and below are skipped. If a commit or rollback throws, the loop stops
            // and the remaining sessions are left unsettled.
            if (status > 2) {
                ISwordDbTransactionManager tran = pSession.getSwordDbTransactionManager();
                // 3: pending commit, 4: pending rollback
                if (status == 3) {
                    tran.commit(true);
                } else if (status == 4) {
                    tran.rollback(true);
                }
            }
        }
    }

    public void rollbackAll() throws SQLException {
        Collection<ISwordPersistSession> allSessions = allPersistSession.values();
        for (ISwordPersistSession session : allSessions) {
            AbsSwordPersistSession pSession = ((AbsSwordPersistSession) session);
            int status = pSession.getStatus();
            // Every session with a status above 2 is rolled back, including those marked 3 for
            // commit.
            if (status > 2) {
                ISwordDbTransactionManager tran = pSession.getSwordDbTransactionManager();
                tran.rollback(true);
            }
        }
    }

}

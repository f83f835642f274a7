/*
 * Gives callers one data-access facade over a single multi data source, and delegates each
 * operation to an ISwordPersistSession taken from the current request's session manager. A private
 * helper chooses the session. Writes, JDBC access and the commit and rollback markers ask for a
 * writable session, queries ask for a read-only one, and the result is cached in the instance.
 * Varargs arguments are turned into a List before delegation. Write methods propagate
 * SwordBaseCheckedException, while query methods log it and return null.
 */
package com.zaldavan.sword.core.components.persistence.dao;

import com.zaldavan.sword.core.components.persistence.dataSource.SwordDatasourceConf;
import com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.exception.SwordUnCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.base.persistence.database.ISwordPersistSession;
import com.zaldavan.sword.core.kernel.base.persistence.database.ISwordPersistSessionManager;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;

public class PersistenceService implements IPersistenceService {
    private static SwordLogUtils logger = SwordLogUtils.getLogger(PersistenceService.class);
    /**
     * Fixed at construction; a null argument is replaced by the configured default.
     */
    private String multiDsName;
    //从session中获取，使用了request级缓存
    private ISwordPersistSession persistSession = null;

    public PersistenceService(String multiDsName) {
        this.multiDsName = multiDsName;
        // The default is read once here rather than on every call, so new PersistenceService(null)
        // keeps the name it resolved at construction.
        if (this.multiDsName == null) {
            this.multiDsName = SwordDatasourceConf.getInfo().getDefaultMultiDsName();
        }
    }

    /**
     * A cached session is reused unless it is read-only and the caller needs a writable one, and a
     * cached writable session also serves queries. For example, findAll first caches a read-only
     * session. A later insert then fetches a writable one and replaces the cache, and the queries
     * after it reuse that writable session.
     */
    private ISwordPersistSession getSwordPersistSession(boolean isReadOnly) {
        if (persistSession == null || (persistSession != null && persistSession.isReadOnly() && !isReadOnly)) {
            // Once a session is cached this lookup is skipped, so the instance keeps that session
            // without consulting the current SwordSession again, except for the read-only to
            // writable upgrade.
            ISwordPersistSessionManager persistSessionManager = SwordServerContext.getSession().getPersistSessionManager();
            persistSession = persistSessionManager.getOrCreateSwordPersistSession(multiDsName, isReadOnly);
        }
        return persistSession;
    }

    @Override
    public boolean insert(IPersistObject po) throws SwordBaseCheckedException {
        // Every write asks for a writable session, which upgrades a cached read-only one before
        // delegating.
        return getSwordPersistSession(false).insert(po);
    }

    @Override
    public boolean insertBatch(List<? extends IPersistObject> poList) throws SwordBaseCheckedException {
        return getSwordPersistSession(false).insertBatch(poList);
    }

    @Override
    public int insertBySql(String sql, Object... args) throws SwordBaseCheckedException {
        // A call with an explicit null array gives a null parameter list, while a call with no
        // arguments gives an empty list. For example, insertBySql(sql, 5, "x") passes the mutable
        // list [5, "x"].
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        return getSwordPersistSession(false).insertBySql(sql, parameter);
    }

    @Override
    public boolean saveOrUpdate(IPersistObject po) throws SwordBaseCheckedException {
        return getSwordPersistSession(false).saveOrUpdate(po);
    }

    @Override
    public boolean update(IPersistObject po) throws SwordBaseCheckedException {
        return getSwordPersistSession(false).update(po);
    }

    @Override
    public boolean updateBatch(List<? extends IPersistObject> poList) throws SwordBaseCheckedException {
        return getSwordPersistSession(false).updateBatch(poList);
    }

    @Override
    public int updateBySql(String sql, Object... args) throws SwordBaseCheckedException {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        return getSwordPersistSession(false).updateBySql(sql, parameter);
    }

    @Override
    public int updateByCriteriaQuery(CriteriaUpdate<? extends IPersistObject> query) throws SwordBaseCheckedException {
        // Criteria objects are passed through as they are, with no conversion here.
        return getSwordPersistSession(false).updateByCriteriaQuery(query);
    }

    @Override
    public boolean delete(IPersistObject po) throws SwordBaseCheckedException {
        return getSwordPersistSession(false).delete(po);
    }

    @Override
    public boolean deleteBatch(List<? extends IPersistObject> poList) throws SwordBaseCheckedException {
        return getSwordPersistSession(false).deleteBatch(poList);
    }

    @Override
    public boolean deleteByprimaryKey(Class<? extends IPersistObject> T, Object key) throws SwordBaseCheckedException {
        return getSwordPersistSession(false).deleteByPrimaryKey(T, key);
    }

    @Override
    public boolean deleteBatchByPrimaryKey(Class<? extends IPersistObject> T, List<? extends Object> keys) throws SwordBaseCheckedException {
        return getSwordPersistSession(false).deleteBatchByPrimaryKey(T, keys);
    }

    @Override
    public boolean deleteBatchByPrimaryKey(Class<? extends IPersistObject> T, Object... keys) throws SwordBaseCheckedException {
        // Unlike the other varargs methods, keys is passed as the fixed-size Arrays.asList view
        // instead of a copied ArrayList.
        return getSwordPersistSession(false).deleteBatchByPrimaryKey(T, Arrays.asList(keys));
    }

    @Override
    public int deleteBySql(String sql, Object... args) throws SwordBaseCheckedException {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        return getSwordPersistSession(false).deleteBySql(sql, parameter);
    }

    @Override
    public int deleteByJpql(String jpql, Object... args) throws SwordBaseCheckedException {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        return getSwordPersistSession(false).deleteByJpql(jpql, parameter);
    }

    @Override
    public int deleteByCriteriaQuery(CriteriaDelete<? extends IPersistObject> query) throws SwordBaseCheckedException {
        return getSwordPersistSession(false).deleteByCriteriaQuery(query);
    }

    @Override
    public Map<String, Object> findOneBySql(String sql, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }

        // Only SwordBaseCheckedException is caught and turned into null, so the caller gets the
        // same null for a failed query as for a null result from the session. Unchecked exceptions
        // still propagate.
        try {
            return getSwordPersistSession(true).findOneBySql(sql, parameter);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }

    }

    @Override
    public <T> T findOneBySql(Class<? extends IValueObject> T, String sql, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        try {
            // The target class T moves to the last position in the session call.
            return getSwordPersistSession(true).findOneBySql(sql, parameter, T);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public <T> T findOneByPrimaryKey(Class<? extends IPersistObject> T, Object key) {
        try {
            return getSwordPersistSession(true).findOneByPrimaryKey(T, key);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public <T> T findOneByCriteriaQuery(CriteriaQuery<T> query) {
        try {
            return getSwordPersistSession(true).findOneByCriteriaQuery(query);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public <T> List<T> findAll(Class<? extends IPersistObject> T) {
        try {
            // On failure the caller gets null, not an empty list.
            return getSwordPersistSession(true).findAll(T);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public List<Map<String, Object>> findAllBySql(String sql, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        try {
            return getSwordPersistSession(true).findAllBySql(sql, parameter);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public <T> List<T> findAllBySql(Class<? extends IValueObject> T, String sql, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        try {
            return getSwordPersistSession(true).findAllBySql(sql, parameter, T);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }


    @Override
    public List<Map<String, Object>> findAllBySqlWithPaging(String sql, int currentPage, int pageSize, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        try {
            // currentPage and pageSize are passed through unchanged; the session decides how they
            // select rows.
            return getSwordPersistSession(true).findAllBySqlWithPaging(sql, parameter, currentPage, pageSize);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public <T> List<T> findAllBySqlWithPaging(Class<? extends IValueObject> T, String sql, int currentPage, int pageSize, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        try {
            return getSwordPersistSession(true).findAllBySqlWithPaging(sql, parameter, currentPage, pageSize, T);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public <T> List<T> findAllByCriteriaQuery(CriteriaQuery<T> query) {
        try {
            return getSwordPersistSession(true).findAllByCriteriaQuery(query);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public <T> List<T> findAllByCriteriaQueryWithPaging(CriteriaQuery<T> query, int currentSize, int pageSize) {
        try {
            // currentSize goes in the position where the other paging methods pass currentPage.
            return getSwordPersistSession(true).findAllByCriteriaQueryWithPaging(query, currentSize, pageSize);

        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public List<Map<String, Object>> findAllByJpqlWithPaging(String jpql, int currentPage, int pageSize, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        try {
            return getSwordPersistSession(true).findAllByJpqlWithPaging(jpql, parameter, currentPage, pageSize);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public <T> List<T> findAllByJpqlWithPaging(Class<? extends IValueObject> T, String jpql, int currentPage, int pageSize, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        try {
            // Follows the same pattern as the SQL paging variant: read-only session, target class
            // last, null on a checked failure.
            return getSwordPersistSession(true).findAllByJpqlWithPaging(jpql, parameter, currentPage, pageSize, T);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public List<Map<String, Object>> findAllByJpql(String jpql, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        try {
            return getSwordPersistSession(true).findAllByJpql(jpql, parameter);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public <T> List<T> findAllByJpql(Class<? extends IValueObject> T, String jpql, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        try {
            return getSwordPersistSession(true).findAllByJpql(jpql, parameter, T);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public <T> T findOneByJpql(Class<? extends IValueObject> T, String jpql, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        try {
            return getSwordPersistSession(true).findOneByJpql(jpql, parameter, T);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public Map<String, Object> findOneByJpql(String jpql, Object... args) {
        List<Object> parameter = null;
        if (args != null) {
            parameter = new ArrayList<>(Arrays.asList(args));
        }
        try {
            return getSwordPersistSession(true).findOneByJpql(jpql, parameter);
        } catch (SwordBaseCheckedException e) {
            logger.error("捕获到查询发生异常，返回 null", e);
            return null;
        }
    }

    @Override
    public CriteriaBuilder createCriteriaBuilder() {
        try {
            // A failure here prints its stack trace to standard error instead of going through
            // logger, and returns null.
            return getSwordPersistSession(true).createCriteriaBuilder();
        } catch (SwordBaseCheckedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Connection getJdbcConnection() throws SwordUnCheckedException {
        // Asks for a writable session, so a raw connection comes from the same session the writes
        // use, and a cached read-only session is upgraded first.
        return getSwordPersistSession(false).getJdbcConnection();
    }

    @Override
    public void todoCommit() {
        // If only queries ran before, this fetches a writable session first, so the marker lands
        // on the session that writes use, not on the read-only one.
        getSwordPersistSession(false).todoCommit();
    }

    @Override
    public void todoRollback() {
        getSwordPersistSession(false).todoRollback();
    }
}

/*
 * Implements a database session on top of one JPA EntityManager, with CRUD calls for entity
 * objects, native SQL, JPQL and Criteria queries. Every write runs startEmTransaction first, then
 * flushes, and moves the shared status to committed on success or to rolled back on any Throwable.
 * Reads record the querying state and do not open a transaction. The status only ever rises, so
 * once a failure sets it to rolled back, every later write is refused. Before persisting or
 * merging, entity writes fill audit and flag columns by reflection through processPo. Native SQL
 * and JPQL text go through createQuery or createJPQLQuery, which bind the parameters and attach a
 * transformer that returns either beans or maps.
 */
package com.zaldavan.sword.core.components.persistence.dao.resource;

import com.zaldavan.sword.core.components.persistence.dao.tranformer.SwordResult2BeanTransformer;
import com.zaldavan.sword.core.components.persistence.dao.tranformer.SwordResult2MapTransformer;
import com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.exception.SwordUnCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.database.ISwordPersistSession;
import com.zaldavan.sword.core.kernel.base.persistence.transaction.ISwordDbTransactionManager;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadata;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadataFactory;
import com.zaldavan.sword.core.kernel.utils.clazz.MemberMeta;
import com.zaldavan.sword.utils.SwordDateUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;

import org.hibernate.engine.spi.SessionImplementor;

public abstract class AbsSwordPersistSession implements ISwordPersistSession {

	/**
	 * Shared by all instances; the class-level logger for this session type.
	 */
	private static SwordLogUtils logger = SwordLogUtils
			.getLogger(AbsSwordPersistSession.class);

	/**
	 * The single EntityManager that every query, persist, merge and remove in this session goes
	 * through; many methods return null when it is null.
	 */
	private EntityManager em = null;
	private boolean isReadOnly = true;
	/**
	 * Cached JDBC connection, filled lazily by getJdbcConnection and cleared by releaseConn.
	 */
	private Connection conn = null;

	/**
	 * Wraps the EntityManager's own transaction; startEmTransaction calls begin on it before each
	 * write.
	 */
	private ISwordDbTransactionManager dbTransactionManager = null;

	// 0=初始 1=查询中，2=开启事务 ，3=提交，4=回滚
	private int status = 0;

	/**
	 * Package-private, so sessions are created by code in this package. The transaction wrapper is
	 * built once, from the EntityManager's transaction, and reused for every write.
	 */
	AbsSwordPersistSession(EntityManager em, boolean isReadOnly,
			String dataSourceName) {
		this.em = em;
		this.isReadOnly = isReadOnly;
		this.dbTransactionManager = new SwordDbTransaction(
				em.getTransaction());
	}

	EntityManager getEntityManager() {
		return this.em;
	}

	/**
	 * Used to stamp the user audit columns; it is read again at each call, so one insert takes it
	 * twice.
	 */
	private String getCurrentUserId() {
		return SwordSessionUtils.getUserID();
	}

	/**
	 * Status only moves upward. For example, from 3 a call with 1 or 2 leaves it at 3, and only 4
	 * can replace it. Because of this, rollback (4) is final and a later successful write cannot
	 * clear it.
	 */
	protected void setStatus(int st) {
		if (st > status) {
			status = st;

		}
	}

	@Override
	public void todoCommit() {
		setStatus(3);
	}

	@Override
	public void todoRollback() {
		setStatus(4);
	}

	public int getStatus() {
		return status;
	}

	public ISwordDbTransactionManager getSwordDbTransactionManager() {
		return this.dbTransactionManager;
	}

	/**
	 * Shared body of JPQL bulk writes. It opens the transaction, builds and binds the query,
	 * executes it, and flushes so the change reaches the database before status becomes 3. Any
	 * failure, including a binding error, is wrapped as 2000030009 with status 4.
	 */
	private int excuteUpdateJpql(String jpql, List<Object> parameters)
			throws SwordBaseCheckedException {
		try {
			startEmTransaction();
			Query query = createJPQLQuery(jpql, parameters, null);
			// createJPQLQuery hands back a null query only when there is no EntityManager, so zero
			// rows are reported in that case.
			if (query == null)
				return 0;
			int result = query.executeUpdate();
			em.flush();
			setStatus(3);
			return result;
		} catch (Throwable t) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030009, t);
			logger.error("执行JPQL 发生异常：", ex);
			setStatus(4);
			throw ex;
		}
	}

	/**
	 * Same flow as excuteUpdateJpql, but for native SQL; insertBySql, updateBySql and deleteBySql
	 * all reach the database through it.
	 */
	private int excuteUpdateSql(String sql, List<Object> parameters)
			throws SwordBaseCheckedException {
		try {
			startEmTransaction();
			Query query = createQuery(sql, parameters, null);
			if (query == null)
				return 0;
			int result = query.executeUpdate();
			em.flush();
			setStatus(3);
			return result;
		} catch (Throwable t) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030009, t);
			logger.error("执行SQL 发生异常：", ex);
			setStatus(4);
			throw ex;
		}
	}

	public boolean isReadOnly() {
		return this.isReadOnly;
	}

	/**
	 * Opens the write transaction before it unwraps the Hibernate session, so the connection it
	 * returns belongs to the same transaction as the JPA writes. The null check is repeated inside
	 * the lock so that only one thread fetches and stores the connection.
	 */
	public Connection getJdbcConnection() throws SwordUnCheckedException {
		if (conn == null) {
			synchronized (this) {
				if (conn == null) {
					try {
						startEmTransaction();
						SessionImplementor session = this.em
								.unwrap(SessionImplementor.class);
						conn = session.connection();
					} catch (SwordBaseCheckedException e) {
						logger.error("获取jdbcConnection时开启事务抛出异常：", e);
						throw new SwordUnCheckedException(
								2000030014, e);
					} catch (Throwable t) {
						logger.error("获取jdbcConnection时抛出异常：{}", t.getMessage());
						throw new SwordUnCheckedException(
								2000030014, t);
					}
				}
			}

		}
		return this.conn;
	}

	/**
	 * Closes the cached connection and always drops the reference, so the next getJdbcConnection
	 * fetches a fresh one even if close failed.
	 */
	public void releaseConn() {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		this.conn = null;
	}

	/**
	 * Status is raised to 2 before the check. From 0, 1 or 3 it becomes 2 (or stays 3), so the
	 * call goes on to begin. From 4 it stays 4 and the write is refused with 2000030008.
	 */
	protected void startEmTransaction() throws SwordBaseCheckedException {
		setStatus(2);
		if (status == 4) {
			logger.error("已经发生数据库异常，需要回滚事务，不能再执行写操作");
			throw new SwordBaseCheckedException(
					2000030008);
		}
		try {
			dbTransactionManager.begin();
		} catch (SQLException e) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030008, e);
			logger.error("开启数据库事务失败", ex);
			// A failed begin also sets status 4, so every later write in this session is refused
			// as well.
			setStatus(4);
			throw ex;
		}

	}

	/**
	 * Sets one audit column by reflection, using the field metadata map keyed by the given column
	 * name. If the class has no such key, nothing happens. With isForceSetValue false, the setter
	 * runs only when the getter returns null; update relies on this so that creation time and
	 * creator are kept. Reflection errors are logged and swallowed, so one bad column never stops
	 * the write. The same instance is returned.
	 */
	protected IPersistObject processPo(IPersistObject po, String colName,
			Object colValue, boolean isForceSetValue) {
		ClassMetadata meta = ClassMetadataFactory
				.getClassMetadata(po.getClass());
		Map<String, MemberMeta> allFieldMap = meta.getAllFieldInfo();
		if (allFieldMap.containsKey(colName)) {
			MemberMeta member = allFieldMap.get(colName);
			try {
				if (isForceSetValue)
					member.setterMethod.invoke(po, new Object[] { colValue });
				else {
					Object value = member.getterMethod.invoke(po, null);
					if (value == null)
						member.setterMethod
								.invoke(po, new Object[] { colValue });
				}
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030013, t);
				logger.error(
						new StringBuilder().append("向PO设置公共列发生异常,放弃设置：")
								.append(po.getClass()).append(",列名称：")
								.append(colName).append(",值：").append(colValue)
								.toString(), ex);
			}
		}
		return po;
	}

	/**
	 * The presence of an INVALID field decides the mode: such entities are soft-deleted by
	 * flagging them, and all others are physically removed.
	 */
	private boolean isLogicDelete(IPersistObject po) {
		ClassMetadata meta = ClassMetadataFactory
				.getClassMetadata(po.getClass());
		Map<String, MemberMeta> allFieldMap = meta.getAllFieldInfo();
		return allFieldMap.containsKey("INVALID");
	}

	/**
	 * For a new row every audit column is forced: create and modify time share one timestamp, the
	 * user goes into both creator and modifier, the operation flag is "I" and the invalid flag is
	 * "N". Returns true on success; failures throw instead of returning false.
	 */
	public boolean insert(IPersistObject po) throws SwordBaseCheckedException {
		logger.debug(new StringBuilder()
				.append("SwordPersistSession em.persist(po): po is ")
				.append(po).toString());
		try {
			startEmTransaction();

			Timestamp cur = SwordDateUtils.getCurrentTimestamp();
			po = processPo(po, "CREATETIME", cur, true);
			po = processPo(po, "LASTMODIFYTIME", cur,
					true);
			po = processPo(po, "CREATEUSER",
					getCurrentUserId(), true);
			po = processPo(po, "LASTMODIFYUSER",
					getCurrentUserId(), true);
			po = processPo(po, "OPERSTATUS", "I", true);
			po = processPo(po, "INVALID", "N", true);
			// Flushing right after persist makes constraint errors surface here, inside the catch,
			// so status becomes 4 rather than the error appearing later.
			this.em.persist(po);
			em.flush();
			setStatus(3);
		} catch (Throwable t) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030009, t);
			logger.error("insert 发生异常：", ex);
			setStatus(4);
			throw ex;
		}
		return true;
	}

	/**
	 * Stamps every entity with the same timestamp and flushes once after all persists. A null or
	 * empty list still opens the transaction, flushes and sets status 3.
	 */
	public boolean insertBatch(List<? extends IPersistObject> poList)
			throws SwordBaseCheckedException {
		try {
			startEmTransaction();

			Timestamp cur = SwordDateUtils.getCurrentTimestamp();
			if ((poList != null) && (poList.size() > 0)) {
				for (IPersistObject po : poList) {
					po = processPo(po, "CREATETIME", cur,
							true);
					po = processPo(po, "LASTMODIFYTIME",
							cur, true);
					po = processPo(po, "CREATEUSER",
							getCurrentUserId(), true);
					po = processPo(po, "LASTMODIFYUSER",
							getCurrentUserId(), true);
					po = processPo(po, "OPERSTATUS", "I",
							true);
					po = processPo(po, "INVALID", "N", true);
					this.em.persist(po);
				}
			}
			em.flush();
			setStatus(3);
		} catch (Throwable t) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030009, t);
			logger.error("batch insert 发生异常：", ex);
			setStatus(4);
			throw ex;
		}
		return true;
	}

	public int insertBySql(String sql, List<Object> parameters)
			throws SwordBaseCheckedException {
		logger.debug(new StringBuilder()
				.append("SwordPersistSession insert by sql:").append(sql)
				.toString());
		return excuteUpdateSql(sql, parameters);
	}

	/**
	 * Chooses between update and insert. The JPA identifier is read from the object, and update is
	 * used only if that id is non-null and a row with it already exists. A null id, or an id with
	 * no row, leads to insert.
	 */
	public boolean saveOrUpdate(IPersistObject po)
			throws SwordBaseCheckedException {
		Object primaryKey = this.em.getEntityManagerFactory()
				.getPersistenceUnitUtil().getIdentifier(po);
		if ((primaryKey != null) && (this.em.find(po.getClass(), primaryKey) != null))
			return update(po);
		return insert(po);
	}

	/**
	 * Unlike insert, creation time and creator are filled only when they are still null, so values
	 * carried by the object are kept. Modify time, modifier and the flags are always overwritten,
	 * with the operation flag set to "U". merge copies the detached object's state onto the
	 * managed entity.
	 */
	public boolean update(IPersistObject po) throws SwordBaseCheckedException {
		logger.debug(new StringBuilder()
				.append("SwordPersistSession em.update(po): po is ")
				.append(po).toString());
		try {
			startEmTransaction();
			Timestamp cur = SwordDateUtils.getCurrentTimestamp();
			po = processPo(po, "CREATETIME", cur, false);
			po = processPo(po, "LASTMODIFYTIME", cur,
					true);
			po = processPo(po, "CREATEUSER",
					getCurrentUserId(), false);
			po = processPo(po, "LASTMODIFYUSER",
					getCurrentUserId(), true);
			po = processPo(po, "OPERSTATUS", "U", true);
			po = processPo(po, "INVALID", "N", true);
			this.em.merge(po);
			em.flush();
			setStatus(3);
		} catch (Throwable t) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030009, t);
			logger.error("update 发生异常：", ex);
			setStatus(4);
			throw ex;
		}
		return true;
	}

	/**
	 * Batch form of update: it applies the same column rules to each element, merges it, and
	 * flushes once at the end.
	 */
	public boolean updateBatch(List<? extends IPersistObject> poList)
			throws SwordBaseCheckedException {
		logger.debug(new StringBuilder()
				.append("SwordPersistSession em.updateBatch(poList): poList is ")
				.append(poList).toString());
		try {
			startEmTransaction();
			Timestamp cur = SwordDateUtils.getCurrentTimestamp();
			if ((poList != null) && (poList.size() > 0)) {
				for (IPersistObject po : poList) {
					po = processPo(po, "CREATETIME", cur,
							false);
					po = processPo(po, "LASTMODIFYTIME",
							cur, true);
					po = processPo(po, "CREATEUSER",
							getCurrentUserId(), false);
					po = processPo(po, "LASTMODIFYUSER",
							getCurrentUserId(), true);
					po = processPo(po, "OPERSTATUS", "U",
							true);
					po = processPo(po, "INVALID", "N", true);
					this.em.merge(po);
				}
			}

			em.flush();
			setStatus(3);
		} catch (Throwable t) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030009, t);
			logger.error("batch insert 发生异常：", ex);
			setStatus(4);
			throw ex;
		}
		return true;
	}

	public int updateBySql(String sql, List<Object> parameters)
			throws SwordBaseCheckedException {
		logger.debug(new StringBuilder().append("SwordPersistSession update by sql：")
				.append(sql).toString());
		return excuteUpdateSql(sql, parameters);
	}

	/**
	 * The query comes straight from the Criteria update. Unlike deleteByCriteriaQuery, it does not
	 * clear the persistence context afterwards.
	 */
	public int updateByCriteriaQuery(CriteriaUpdate<? extends IPersistObject> cq)
			throws SwordBaseCheckedException {
		logger.debug(new StringBuilder()
				.append("SwordPersistSession em.updateByCriteriaQuery(cq): cq is ")
				.append(cq).toString());
		try {
			startEmTransaction();
			Query query = this.em.createQuery(cq);
			if (query == null)
				return 0;
			int result = query.executeUpdate();
			em.flush();
			setStatus(3);
			return result;
		} catch (Throwable t) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030009, t);
			logger.error("update 发生异常：", ex);
			setStatus(4);
			throw ex;
		}
	}

	/**
	 * In soft-delete mode the modify time and user are stamped, the operation flag is set to "D"
	 * and the invalid flag to "Y", and the row is merged and kept. Otherwise the object is merged
	 * first, because remove only accepts a managed instance.
	 */
	public boolean delete(IPersistObject po) throws SwordBaseCheckedException {
		logger.debug(new StringBuilder()
				.append("SwordPersistSession em.delete(po): po is ").append(po)
				.toString());
		try {
			startEmTransaction();
			if (isLogicDelete(po)) {
				Timestamp cur = SwordDateUtils.getCurrentTimestamp();
				po = processPo(po, "LASTMODIFYTIME", cur,
						true);
				po = processPo(po, "LASTMODIFYUSER",
						getCurrentUserId(), true);
				po = processPo(po, "OPERSTATUS", "D", true);
				po = processPo(po, "INVALID", "Y", true);
				this.em.merge(po);
			} else {
				this.em.remove(this.em.merge(po));
			}
			em.flush();
			// clear detaches every entity managed by this EntityManager, including ones loaded
			// earlier in the session, so later changes to them are not tracked.
			em.clear();
			setStatus(3);
		} catch (Throwable t) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030009, t);
			logger.error("delelte 发生异常：", ex);
			setStatus(4);
			throw ex;
		}

		return true;
	}

	/**
	 * The soft-delete decision is made from the first element only and applied to the whole list,
	 * so the list is expected to hold a single entity class.
	 */
	public boolean deleteBatch(List<? extends IPersistObject> poList)
			throws SwordBaseCheckedException {
		logger.debug(new StringBuilder()
				.append("SwordPersistSession em.delete(poList): poList is ")
				.append(poList).toString());
		try {
			startEmTransaction();
			if ((poList != null) && (poList.size() > 0)) {
				boolean isLogicDelete = isLogicDelete(poList
						.get(0));
				Timestamp cur = SwordDateUtils.getCurrentTimestamp();
				for (IPersistObject po : poList) {
					if (isLogicDelete) {
						po = processPo(po, "LASTMODIFYTIME",
								cur, true);
						po = processPo(po, "LASTMODIFYUSER",
								getCurrentUserId(), true);
						po = processPo(po, "OPERSTATUS", "D",
								true);
						po = processPo(po, "INVALID", "Y",
								true);
						this.em.merge(po);
					} else {
						this.em.remove(this.em.merge(po));
					}
				}
			}
			em.flush();
			em.clear();
			setStatus(3);
		} catch (Throwable t) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030009, t);
			logger.error("batch delelte 发生异常：", ex);
			setStatus(4);
			throw ex;
		}

		return true;
	}

	/**
	 * A key with no matching row is treated as already deleted and returns true without opening a
	 * transaction.
	 */
	public boolean deleteByPrimaryKey(Class<? extends IPersistObject> T,
			Object key) throws SwordBaseCheckedException {
		logger.debug(
				"SwordPersistSession em.deleteByPrimaryKey(): key is {} , ClassName:{}",
				key, T.getName());
		IPersistObject po = this.em.find(T, key);
		if (po != null) {
			return delete(po);
		}
		return true;
	}

	/**
	 * Each key is loaded, and the soft-delete check runs per entity. Missing keys are skipped.
	 * tempKey remembers the key being processed so that the error log names the key that failed.
	 */
	public boolean deleteBatchByPrimaryKey(Class<? extends IPersistObject> T,
			List<? extends Object> keys) throws SwordBaseCheckedException {
		logger.debug(
				"SwordPersistSession em.deleteBatchByPrimaryKey(keys): keys is: {} ,ClassName is: {}",
				keys, T.getName());
		Object tempKey = null;
		try {
			startEmTransaction();
			if ((keys != null) && (keys.size() > 0)) {
				Timestamp cur = SwordDateUtils.getCurrentTimestamp();
				for (Object key : keys) {
					tempKey = key;
					IPersistObject po = this.em.find(T, key);
					if (po != null) {
						if (isLogicDelete(po)) {
							po = processPo(po, "LASTMODIFYTIME",
									cur, true);
							po = processPo(po, "LASTMODIFYUSER",
									getCurrentUserId(), true);
							po = processPo(po, "OPERSTATUS", "D",
									true);
							po = processPo(po, "INVALID", "Y",
									true);
							this.em.merge(po);
						} else {
							this.em.remove(this.em.merge(po));
						}
					}
				}
			}
			em.flush();
			em.clear();
			setStatus(3);
		} catch (Throwable t) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030009, t);
			logger.error(
					new StringBuilder().append("batch delelte 发生异常：正在删除的主键值：")
							.append(tempKey).toString(), ex);
			setStatus(4);
			throw ex;
		}

		return true;
	}

	public int deleteBySql(String sql, List<Object> parameters)
			throws SwordBaseCheckedException {
		logger.debug(
				new StringBuilder().append("SwordPersistSession delete by sql：")
						.append(sql).toString());
		return excuteUpdateSql(sql, parameters);
	}

	public int deleteByJpql(String jpql, List<Object> parameters)
			throws SwordBaseCheckedException {
		return excuteUpdateJpql(jpql, parameters);
	}

	/**
	 * Clears the persistence context after the bulk delete, so managed entities that may now refer
	 * to deleted rows are detached.
	 */
	public int deleteByCriteriaQuery(CriteriaDelete<? extends IPersistObject> deleteQuery)
			throws SwordBaseCheckedException {
		logger.debug(new StringBuilder()
				.append("SwordPersistSession em.deleteByCriteriaQuery(dq): dq is ")
				.append(deleteQuery).toString());
		try {
			startEmTransaction();
			Query query = this.em.createQuery(deleteQuery);
			if (query == null)
				return 0;
			int result = query.executeUpdate();
			em.flush();
			em.clear();
			setStatus(3);
			return result;
		} catch (Throwable t) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					2000030009, t);
			logger.error("update 发生异常：", ex);
			setStatus(4);
			throw ex;
		}
	}

	/**
	 * No transaction is opened. The query gets the map transformer, so the single row comes back
	 * as a column-name map. No row gives null with a warning; more than one row or any other error
	 * becomes 2000030009.
	 */
	public Map<String, Object> findOneBySql(String sql, List<Object> parameter)
			throws SwordBaseCheckedException {
		Query query = null;
		if (this.em != null) {
			query = createQuery(sql, parameter, null);
			if (query == null) {
				return null;
			}
			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> singleResult = (Map<String, Object>) query
						.getSingleResult();
				setStatus(1);
				return singleResult;
			} catch (NoResultException e) {
				logger.warn("未查询到任何结果，查询sql为{},查询参数为{}", sql, parameter);
				return null;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				ex.printStackTrace();
				throw ex;
			}
		}
		return null;
	}

	/**
	 * Same as the map form, except the bean transformer for the given value-object class builds
	 * the result.
	 */
	public <T> T findOneBySql(String sql, List<Object> parameter,
			Class<? extends IValueObject> T) throws SwordBaseCheckedException {
		Query query = null;
		if (this.em != null) {
			query = createQuery(sql, parameter, T);
			if (query == null) {
				return null;
			}
			try {
				@SuppressWarnings("unchecked")
				T singleResult = (T) query.getSingleResult();
				setStatus(1);
				return singleResult;
			} catch (NoResultException e) {
				logger.warn("未查询到任何结果，查询Sql:{},查询参数：{}", sql, parameter);
				return null;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				ex.printStackTrace();
				throw ex;
			}
		}
		return null;
	}

	/**
	 * em.find already returns null for a missing key, so in practice the NoResultException branch
	 * is not what yields null here.
	 */
	public <T> T findOneByPrimaryKey(Class<? extends IPersistObject> T, Object key)
			throws SwordBaseCheckedException {
		if (this.em != null) {
			try {
				@SuppressWarnings("unchecked")
				T result = (T) this.em.find(T, key);
				setStatus(1);
				return result;
			} catch (NoResultException e) {
				logger.warn("未查询到任何结果，查询类型为:{},查询主键：{}", T, key);
				return null;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				ex.printStackTrace();
				throw ex;
			}
		}
		return null;
	}

	/**
	 * Builds a Criteria query that selects every row of the entity class, with no filter or
	 * ordering, and loads the whole table.
	 */
	public <T> List<T> findAll(Class<? extends IPersistObject> T)
			throws SwordBaseCheckedException {
		if (this.em != null) {
			try {

				CriteriaBuilder builder = this.em.getCriteriaBuilder();
				CriteriaQuery<? extends IValueObject> query = builder.createQuery(T);
				query.from(T);
				TypedQuery<? extends IValueObject> lastQuery = this.em.createQuery(query);
				@SuppressWarnings("unchecked")
				List<T> result = (List<T>) lastQuery.getResultList();
				setStatus(1);
				return result;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				throw ex;
			}
		}
		return null;
	}

	/**
	 * Delegates with page 0 and no result class, which means no paging and map rows.
	 */
	public List<Map<String, Object>> findAllBySql(String sql,
			List<Object> parameter) throws SwordBaseCheckedException {
		return findAllBySqlWithPaging(sql, parameter, 0, 0, null);
	}

	/**
	 * The four-argument form runs the same flow as the five-argument overload below with a null
	 * result class, so rows come back as maps.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> findAllBySqlWithPaging(String sql,
			List<Object> parameter, int currentPage, int pageSize)
			throws SwordBaseCheckedException {
		Query query = null;
		if (this.em != null) {
			query = createQuery(sql, parameter, null);
			if (query == null) {
				return null;
			}
			// Paging is used only when both values are non-zero, and pages start at 1. For
			// example, currentPage 3 with pageSize 20 gives first result (3-1)*20 = 40 and at most
			// 20 rows.
			if ((currentPage != 0) && (pageSize != 0)) {
				query.setFirstResult((currentPage - 1) * pageSize);
				query.setMaxResults(pageSize);
			}
			try {
				List<Map<String, Object>> objectArrayList = query
						.getResultList();
				setStatus(1);
				return objectArrayList;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				throw ex;
			}
		}
		return null;
	}

	public <T> List<T> findAllBySql(String sql, List<Object> parameter,
			Class<? extends IValueObject> T) throws SwordBaseCheckedException {
		return findAllBySqlWithPaging(sql, parameter, 0, 0, T);
	}

	/**
	 * Shared by findAllBySql: createQuery picks the bean transformer when T is given and the map
	 * transformer otherwise, and then the optional page window is applied.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAllBySqlWithPaging(String sql,
			List<Object> parameter, int currentPage, int pageSize,
			Class<? extends IValueObject> T) throws SwordBaseCheckedException {
		Query query = null;
		if (this.em != null) {
			query = createQuery(sql, parameter, T);
			if (query == null) {
				return null;
			}
			if ((currentPage != 0) && (pageSize != 0)) {
				query.setFirstResult((currentPage - 1) * pageSize);
				query.setMaxResults(pageSize);
			}
			try {
				List<T> objectArrayList = query.getResultList();
				setStatus(1);
				return objectArrayList;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				throw ex;
			}
		}
		return null;
	}

	/**
	 * The Criteria query carries its own result type, so no transformer is involved. No row gives
	 * null; several rows or other errors become 2000030009.
	 */
	public <T> T findOneByCriteriaQuery(CriteriaQuery<T> cq)
			throws SwordBaseCheckedException {
		if (this.em != null) {
			TypedQuery<T> query = this.em.createQuery(cq);
			try {
				T result = query.getSingleResult();
				setStatus(1);
				return result;
			} catch (NoResultException e) {
				logger.warn("未查询到任何结果，查询query为{}", cq);
				return null;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				ex.printStackTrace();
				throw ex;
			}
		}
		return null;
	}

	public <T> List<T> findAllByCriteriaQuery(CriteriaQuery<T> cq)
			throws SwordBaseCheckedException {
		return findAllByCriteriaQueryWithPaging(cq, 0, 0);
	}

	/**
	 * Same paging rule as the SQL form: both values must be non-zero, and the offset is
	 * (currentPage - 1) * pageSize.
	 */
	public <T> List<T> findAllByCriteriaQueryWithPaging(CriteriaQuery<T> cq,
			int currentPage, int pageSize) throws SwordBaseCheckedException {
		if (this.em != null) {
			TypedQuery<T> query = this.em.createQuery(cq);
			if ((currentPage != 0) && (pageSize != 0)) {
				query.setFirstResult((currentPage - 1) * pageSize);
				query.setMaxResults(pageSize);
			}
			try {
				List<T> resultList = query.getResultList();
				setStatus(1);
				return resultList;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				throw ex;
			}
		}
		return null;
	}

	/**
	 * Every '?' character in the text is counted as one positional parameter, and a non-null list
	 * must match that count exactly, or 2000030010 is thrown. A null list skips the check and
	 * binds nothing.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Query createQuery(String sql, List<Object> params, Class<? extends IValueObject> T)
			throws SwordBaseCheckedException {
		logger.debug("待执行的SQL：{}", sql);
		int size = 0;
		for (int i = 0; i < sql.length(); i++) {
			if (sql.charAt(i) == '?') {
				size++;
			}
		}
		if ((params != null) && (size != params.size())) {
			logger.error(new StringBuilder()
					.append("参数与sql语句中的问号数量不等,问号个数：").append(size)
					.append(" ,参数个数：").append(params.size()).toString());
			throw new SwordBaseCheckedException(
					2000030010);
		}
		Query query = null;
		if (this.em != null) {
			query = this.em.createNativeQuery(sql);
			if (params != null)
				for (int i = 0; i < params.size(); i++) {
					Object temp = params.get(i);
					logger.debug(new StringBuilder().append("输入的第")
							.append(i).append("个参数是").append(temp).toString());
					Object handledPara = temp;
					if (temp != null) {
						// A collection or array argument is reduced to its first element. For
						// example, [5, 6] binds 5. An empty collection or array throws, and that
						// is not caught here.
						if (Collection.class.isInstance(temp)) {
							logger.debug(new StringBuilder()
									.append("当前的params的第")
									.append(i)
									.append("个参数为Collection类型(若是Map类型强转会失败),取Collection的第一个元素为参数")
									.toString());
							handledPara = ((Collection<?>) temp).toArray()[0];
						} else if (temp.getClass().isArray()) {
							Object[] handledParaArray = (Object[]) temp;
							handledPara = handledParaArray[0];
						}

						// A null first element is refused with 2000030011, because a null cannot
						// be bound through '?'. A directly null argument is not bound at all, and
						// its position is left empty.
						if (handledPara == null) {
							logger.error("sql语句的参数为空,不能使用问号的方式设置参数，只能在SQL 语句中 使用  is null");
							throw new SwordBaseCheckedException(
									2000030011);
						}
						// JDBC-style positions start at 1, so list index i goes to position i + 1.
						query.setParameter(i + 1, handledPara);
					}
				}
			// The transformer shapes every result row. A bean class is used when one is given, and
			// a column-name map otherwise; update statements built here get one too.
			org.hibernate.Query hibernateQuery = query
					.unwrap(org.hibernate.Query.class);
			if (T != null) {
				hibernateQuery
						.setResultTransformer(new SwordResult2BeanTransformer(T));
			} else {
				hibernateQuery
						.setResultTransformer(new SwordResult2MapTransformer());
			}
		}
		return query;
	}

	/**
	 * The count is compared with the parameter list only when the text has no '?' and has a ':'.
	 * In that case the number of ':' characters must equal the list size, or 2000030010 is thrown.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Query createJPQLQuery(String jpql, List<Object> params, Class<? extends IValueObject> T)
			throws SwordBaseCheckedException {
		int size = 0;
		if (jpql.contains("?")) {
			for (int i = 0; i < jpql.length(); i++) {
				if (jpql.charAt(i) == '?') {
					size++;
				}
			}
		} else if (jpql.contains(":")) {
			for (int i = 0; i < jpql.length(); i++) {
				if (jpql.charAt(i) == ':') {
					size++;
				}
			}
			if ((params != null) && (size != params.size())) {
				logger.error(new StringBuilder()
						.append("参数与jpql语句中的问号数量不等,问号个数：").append(size)
						.append(" ,参数个数：").append(params.size()).toString());
				throw new SwordBaseCheckedException(
						2000030010);
			}
		}

		Query query = null;
		if (this.em != null) {
			query = this.em.createQuery(jpql);

			// paraHandle keeps one entry per param, null included, so positions never shift. With
			// params [a, null, c], ':x' gets a, ':y' gets null and ':z' gets c.
			List<Object> paraHandle = new ArrayList<Object>();
			if (params != null)
				for (int i = 0; i < params.size(); i++) {
					Object temp = params.get(i);
					logger.debug(new StringBuilder().append("输入的第")
							.append(i).append("个参数是").append(temp).toString());
					Object handledPara = temp;
					if (temp != null) {
						if (Collection.class.isInstance(temp)) {
							logger.debug(new StringBuilder()
									.append("当前的params的第")
									.append(i)
									.append("个参数为Collection类型(若是Map类型强转会失败),取Collection的第一个元素为参数")
									.toString());
							handledPara = ((Collection<?>) temp).toArray()[0];
						} else if (temp.getClass().isArray()) {
							Object[] handledParaArray = (Object[]) temp;
							handledPara = handledParaArray[0];
						}
						// Unlike native SQL, a null here is only logged and is still bound as
						// null.
						if (handledPara == null) {
							logger.debug("sql语句的参数为空");
						}
					}
					paraHandle.add(handledPara);
				}
			// 命名参数按出现顺序绑定，位置参数按 ?后的序号绑定
			if (jpql != null) {
				int index = 0;
				if (jpql.contains(":")) {
					// Named binding splits the text on ':' and takes the leading token of each
					// later piece, cut at whitespace, ')' or ','. For example, "a = :x and b in
					// (:y)" yields the names x and y, which get list entries 0 and 1.
					String[] jpqlArray = jpql.split(":");
					if ((jpqlArray != null) && (jpqlArray.length > 1)) {
						for (int k = 1; k < jpqlArray.length; k++) {
							String[] temp = jpqlArray[k].split("[\\s),]");
							String item = temp[0].trim();
							query.setParameter(item, paraHandle.get(index++));
						}
					}
				} else if (jpql.contains("?")) {
					// Positional binding splits on '?' and parses the number that follows each
					// mark. For example, "a = ?2 or b = ?1" binds ?2 to entry 1 and ?1 to entry 0,
					// so the list follows the numbers, not the textual order.
					String[] jpqlArray = jpql.split("\\u003F");

					if ((jpqlArray != null) && (jpqlArray.length > 1)) {
						for (int k = 1; k < jpqlArray.length; k++) {
							String[] temp = jpqlArray[k].split("\\s");
							String item = temp[0].trim();
							int position = Integer.parseInt(item);
							query.setParameter(position,
									paraHandle.get(position - 1));
						}
					}
				}

			}

		}

		// The transformer is chosen as in createQuery: bean rows when a class is given, map rows
		// otherwise.
		org.hibernate.Query hibernateQuery = query
				.unwrap(org.hibernate.Query.class);
		if (T != null) {
			hibernateQuery
					.setResultTransformer(new SwordResult2BeanTransformer(T));
		} else {
			hibernateQuery
					.setResultTransformer(new SwordResult2MapTransformer());
		}
		return query;
	}

	/**
	 * The JPQL counterpart of findAllBySqlWithPaging, with the same rule that paging needs both
	 * values non-zero.
	 */
	public <T> List<T> findAllByJpqlWithPaging(String jpql,
			List<Object> parameter, int currentPage, int pageSize,
			Class<? extends IValueObject> T)
			throws SwordBaseCheckedException {
		Query query = null;
		if (this.em != null) {
			query = createJPQLQuery(jpql, parameter, T);
			if (query == null) {
				return null;
			}
			if ((currentPage != 0) && (pageSize != 0)) {
				query.setFirstResult((currentPage - 1) * pageSize);
				query.setMaxResults(pageSize);
			}
			try {
				@SuppressWarnings("unchecked")
				List<T> objectArrayList = query.getResultList();
				setStatus(1);
				return objectArrayList;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				throw ex;
			}
		}
		return null;
	}

	/**
	 * Rows come back as maps because no result class is passed to createJPQLQuery.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> findAllByJpqlWithPaging(String jpql,
			List<Object> parameter, int currentPage, int pageSize)
			throws SwordBaseCheckedException {
		if (this.em != null) {
			Query query = createJPQLQuery(jpql, parameter, null);
			if (query == null) {
				return null;
			}
			if ((currentPage != 0) && (pageSize != 0)) {
				query.setFirstResult((currentPage - 1) * pageSize);
				query.setMaxResults(pageSize);
			}
			try {
				List<Map<String, Object>> objectArrayList = query.getResultList();
				setStatus(1);
				return objectArrayList;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				throw ex;
			}
		}
		return null;
	}

	public <T> List<T> findAllByJpql(String jpql, List<Object> parameter,
			Class<? extends IValueObject> T) throws SwordBaseCheckedException {
		return findAllByJpqlWithPaging(jpql, parameter, 0, 0, T);
	}

	public List<Map<String, Object>> findAllByJpql(String jpql,
			List<Object> parameter) throws SwordBaseCheckedException {
		return findAllByJpqlWithPaging(jpql, parameter, 0, 0);
	}

	/**
	 * Returns the single row built by the bean transformer. No row gives null; more than one row
	 * or other errors become 2000030009.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findOneByJpql(String jpql, List<Object> parameter,
			Class<? extends IValueObject> T) throws SwordBaseCheckedException {
		Query query = null;
		if (this.em != null) {
			query = createJPQLQuery(jpql, parameter, T);
			if (query == null) {
				return null;
			}
			try {
				T singleResult = (T) query.getSingleResult();
				setStatus(1);
				return singleResult;
			} catch (NoResultException e) {
				logger.warn("未查询到任何结果，查询jpql为{},查询参数为{},查询类型为{}", jpql,
						parameter, T);
				return null;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				ex.printStackTrace();
				throw ex;
			}
		}
		return null;
	}

	/**
	 * The map-returning single-row JPQL lookup; it handles an empty result and errors like the
	 * bean form.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> findOneByJpql(String jpql, List<Object> parameter)
			throws SwordBaseCheckedException {
		Query query = null;
		if (this.em != null) {
			query = createJPQLQuery(jpql, parameter, null);
			if (query == null) {
				return null;
			}
			try {
				Map<String, Object> singleResult = (Map<String, Object>) query
						.getSingleResult();
				setStatus(1);
				return singleResult;
			} catch (NoResultException e) {
				logger.warn("未查询到任何结果，查询jpql为{},查询参数为{}", jpql, parameter);
				return null;
			} catch (Throwable t) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException(
						2000030009, t);
				logger.error("查询发生异常：", ex);
				ex.printStackTrace();
				throw ex;
			}
		}
		return null;
	}

	/**
	 * Returns the EntityManager's builder, so Criteria queries built with it can be passed to the
	 * Criteria methods above; null if there is no EntityManager.
	 */
	@Override
	public CriteriaBuilder createCriteriaBuilder() {
		if (this.em != null) {
			return this.em.getCriteriaBuilder();
		}
		return null;
	}
}

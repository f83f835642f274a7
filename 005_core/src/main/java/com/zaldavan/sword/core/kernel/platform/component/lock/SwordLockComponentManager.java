/*
 * In-process lock service run as a transaction resource. On each request, application gives the
 * thread's session a lock manager if it has none, and release or cancel frees every lock that
 * manager holds. Locks live in one static map keyed by name and guarded by that map's monitor.
 * Each lock has an owner and an absolute expiry, and an expired lock is free to anyone.
 */
package com.zaldavan.sword.core.kernel.platform.component.lock;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.lock.ISwordLockManager;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.core.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.core.kernel.base.tpMonitor.ISwordResourceManager;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 单机锁组件：作为事务监视器的资源管理器，在每个请求入口为会话创建锁管理器，
 * 请求结束或撤销时释放会话持有的全部锁。锁只在本JVM内有效
 */
public class SwordLockComponentManager implements ISwordResourceManager {

	private static final String RES_NAME = "SwordLockComponentManager";

	/** 全部已加锁的资源，以锁名称为键 */
	private static final Map<String, LockInfo> locks = new HashMap<String, LockInfo>();

	@Override
	public String getName() {
		return RES_NAME;
	}

	@Override
	public void application(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException {
		SwordSession session = SwordServerContext.getSession();
		// An existing manager is kept, so a second application call in the same session does not
		// lose the locks it tracks.
		if (session.getLockManager() == null)
			session.setLockManager(new SessionLockManager());
	}

	@Override
	public void release(IMediationResponse res, Map<String, Object> parameter) throws SwordBaseCheckedException {
		unLock();
	}

	@Override
	public void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException e) throws SwordBaseCheckedException {
		unLock();
	}

	private static void unLock() {
		ISwordLockManager lockManager = SwordServerContext.getSession().getLockManager();
		if (lockManager != null)
			lockManager.unLock();
	}

	/**
	 * 锁的持有者及到期时间
	 */
	private static final class LockInfo {
		final SessionLockManager owner;
		final long expireTime;

		LockInfo(SessionLockManager owner, long expireTime) {
			this.owner = owner;
			this.expireTime = expireTime;
		}
	}

	/**
	 * 会话的锁管理器，记录本会话持有的锁
	 */
	private static final class SessionLockManager implements ISwordLockManager {

		private final List<String> lockKeys = new LinkedList<String>();

		/**
		 * 获取锁，锁已被本会话持有时重新计算到期时间；锁到期后自动失效
		 * 
		 * @param lockKey 锁名称
		 * @param isWait 锁被其他会话持有时是否等待其释放或到期
		 * @param expireTime 锁的有效时间（毫秒）
		 */
		@Override
		public boolean tryLock(String lockKey, boolean isWait, long expireTime) {
			synchronized (locks) {
				for (;;) {
					long now = System.currentTimeMillis();
					LockInfo lock = locks.get(lockKey);
					// Free, already held by this manager, or expired: the lock is taken with
					// expiry now + expireTime, e.g. now 1000 and 500 give 1500. Taking it again
					// extends the expiry, and the key is recorded once.
					if (lock == null || lock.owner == this || lock.expireTime <= now) {
						locks.put(lockKey, new LockInfo(this, now + expireTime));
						if (!lockKeys.contains(lockKey))
							lockKeys.add(lockKey);
						return true;
					}
					if (!isWait)
						return false;
					try {
						// Waits until the holder's expiry or a notifyAll from unLock, with the
						// monitor released meanwhile, then loops to check again.
						locks.wait(lock.expireTime - now);
					} catch (InterruptedException ex) {
						// Restores the interrupt flag and reports that the lock was not taken.
						Thread.currentThread().interrupt();
						return false;
					}
				}
			}
		}

		/**
		 * 释放本会话持有的全部锁
		 */
		@Override
		public void unLock() {
			synchronized (locks) {
				for (String lockKey : lockKeys) {
					LockInfo lock = locks.get(lockKey);
					// Removes only entries this manager still owns; a lock that expired and was
					// then taken by another session is left alone.
					if (lock != null && lock.owner == this)
						locks.remove(lockKey);
				}
				lockKeys.clear();
				// Wakes every waiter so each one checks its lock again.
				locks.notifyAll();
			}
		}
	}
}

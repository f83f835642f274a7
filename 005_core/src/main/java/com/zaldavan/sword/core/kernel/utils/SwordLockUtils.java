package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.base.lock.ISwordLockManager;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;

/**
 * 锁工具类
 * 
 */
public class SwordLockUtils {
	
	/**
	 * Used by every overload that takes no timeout; 3000 means three seconds.
	 */
	private static long DEFAULT_LOCK_TIMEOUT = 3000;//默认锁超时时间  单位毫秒
	
	/**
	 * @param module 模块名
	 * @param name 资源名称
	 * @return 锁定结果 true锁定成功，false锁定失败
	 */
	public static boolean tryLock(String module, String name) {
		// Overloads without a project all use the literal "project" as the project code.
		String project = "project";
		return tryLock(project, module, name, true);
	}

	/**
	 * @param module 模块名
	 * @param name 资源名称
	 * @param isWait 是否等待 true等待有锁后才能获取， false没有锁立刻返回失败
	 * @return 锁定结果 true锁定成功，false锁定失败
	 */
	public static boolean tryLock(String module, String name, boolean isWait) {
		String project = "project";
		return tryLock(project, module, name, isWait);
	}
	
	/**
	 * @param module
	 * @param name
	 * @param isWait - 是否等待有锁
	 * @param timeout 锁超时时间
	 * @return boolean true加锁成功，false加锁失败
	 */
	public static boolean tryLock(String module, String name, boolean isWait, long timeout) {
		String project = "project";
		return tryLock(project, module, name, isWait, timeout);
	}
	
	/**
	 * @param project 项目代码
	 * @param module 模块名
	 * @param name 资源名称
	 * @return 锁定结果 true锁定成功，false锁定失败
	 */
	public static boolean tryLock(String project, String module, String name) {
		return tryLock(project, module, name, true);
	}
	
	/**
	 * @param project 项目代码
	 * @param module 模块名
	 * @param name 资源名称
	 * @param isWait 是否等待 true等待有锁后才能获取， false没有锁立刻返回失败
	 * @return 锁定结果 true锁定成功，false锁定失败
	 */
	public static boolean tryLock(String project, String module, String name, boolean isWait) {
		return tryLock(project, module, name, isWait, DEFAULT_LOCK_TIMEOUT);
	}

	/**
	 * All overloads end here; the session must be non-null, since getLockManager is called on it
	 * without a check.
	 */
	public static boolean tryLock(String project, String module, String name, boolean isWait, long timeout) {
		SwordSession sSession = SwordServerContext.getSession();
		ISwordLockManager lockManager = sSession.getLockManager();
		boolean isLock = false;
		// With no lock manager in the session the result is always false, the same as a failed
		// lock.
		if(lockManager != null) {
			// The key is the plain concatenation with no separator, so ("ab","c") and ("a","bc")
			// give the same key.
			isLock = lockManager.tryLock(project + module + name, isWait, timeout);
		}
		
		return isLock;
	}
	/**
	 * @param project
	 * @param module
	 * @param name
	 */
	private static void unLock(String project, String module, String name) {
		
	}
}

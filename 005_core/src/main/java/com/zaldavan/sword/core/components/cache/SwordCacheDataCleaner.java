/*
 * Sweeps local cache pools on a daemon thread. After each sleep of the given number of
 * milliseconds, it clears every SwordCachePool that reports a timeout, across all managers of the
 * master manager. If the thread dies from an uncaught exception, it restarts itself with the same
 * interval.
 */
package com.zaldavan.sword.core.components.cache;

import com.zaldavan.sword.core.components.cache.manager.localcache.SwordCachePool;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.ArrayList;

public class SwordCacheDataCleaner {

	static class CacheDataCleaner extends Thread {

		final static SwordLogUtils log = SwordLogUtils
				.getLogger(CacheDataCleaner.class);

		final int time;

		public CacheDataCleaner(int time) {
			super("SwordCacheDataCleaner");
			this.time = time;
		}

		@Override
		public void run() {

			// 出现未捕获异常时中断本线程并重新启动一个清理线程
			setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

				@Override
				public void uncaughtException(Thread t, Throwable ex) {
					// Runs after run has ended with an uncaught exception. It logs the exception
					// and starts a fresh cleaner so that sweeping continues.
					CacheDataCleaner.this.interrupt();

					log.error(new SwordBaseCheckedException(2000070003,
							ex));
					SwordCacheDataCleaner.start(CacheDataCleaner.this.time);
				}
			});

			while (!isInterrupted()) {
				try {
					sleep(time);
				} catch (InterruptedException ex) {
					// sleep clears the interrupted status when it throws, so after logging, the
					// loop still sweeps and keeps running.
					log.error(new SwordBaseCheckedException(2000070004,
							ex));
				}
				// 清理已超时的本地缓存池（复制池列表：toArray在同步Map上加锁，遍历时不受并发修改影响）
				for (ISwordCacheManager cacheManager : SwordComponentRef.cacheMasterManager.getAllCacheManagers().values()) {
					for (ISwordCachePool cachePool : new ArrayList<ISwordCachePool>(cacheManager.getAllCachePool().values())) {
						// Pools of any other type are never cleared here.
						if (cachePool instanceof SwordCachePool && ((SwordCachePool) cachePool).isTimeOut()) {
							cachePool.clearCache();
						}
					}
				}
			}

		}

	}

	public static void start(int time) {

		final CacheDataCleaner cleaner = new CacheDataCleaner(time);
		// As a daemon, the cleaner never keeps the JVM alive. Each call starts one more thread.
		cleaner.setDaemon(true);
		cleaner.start();
	}

}

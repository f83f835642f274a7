/*
 * Runs a daemon background thread that clears expired cache data on a timer. Each round it sleeps,
 * then goes through every cache manager whose timeout is not zero, and calls clearCache(true) on
 * each pool that reports itself timed out. If the thread dies from an uncaught exception, it
 * starts a replacement with the same interval.
 */
package com.zaldavan.sword.multiLevelCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.Map;

/**
 * @Title:缓存时间定时清理功
 * @Description:对有超时时间的缓存需要定时清理
 *
 */
public class SwordCacheDataCleaner {
	private static class CacheDataCleaner extends Thread{
		private static final SwordLogUtils log = SwordLogUtils.getLogger(CacheDataCleaner.class);
		private int time;
		public CacheDataCleaner(int time){
			super("SwordCacheDataCleaner");
			this.time = time;
		}

		@Override
		public void run(){
			//重启自身，如果发生异常
			this.setUncaughtExceptionHandler(new UncaughtExceptionHandler(){
				@Override
				public void uncaughtException(Thread t, Throwable ex) {
					CacheDataCleaner.this.interrupt();
					log.error(new SwordBaseCheckedException("MC-01002:"
							+ "缓存数据清理器崩溃，重启缓存数据清理器", ex));
					SwordCacheDataCleaner.start(time);
				}
			});
			while(!isInterrupted()){
				try{
					// time is in milliseconds, as Thread.sleep takes it.
					sleep(time);
				}catch(InterruptedException ex){
					log.error(new SwordBaseCheckedException("MC-01001:"
							+"缓存数据清理器休眠时发生错误", ex));
				}
				for(Map.Entry<String,ISwordCacheManager> entry :
					SwordComponentRef.cacheMasterManager.getAllCacheManagers().entrySet()){
					// A timeout of 0 means the manager's data never expires, so none of its pools
					// are checked.
					if(entry.getValue().getTimeOut() == 0){
						continue;
					}
					log.debug("开始检查缓存管理器"+ entry.getKey() + "中缓存池的超时");
					for(Map.Entry<String,ISwordCachePool> pool :
						entry.getValue().getAllCachePool().entrySet()){
						ISwordCachePool cachePool = pool.getValue();
						if(cachePool.isTimeOut()){
							try {
								log.debug("清理缓存池"+pool.getKey() + "中的过期数据");
								// A failure in one pool is logged and the scan moves on to the
								// next pool.
								cachePool.clearCache(true);
							} catch (SwordBaseCheckedException ex) {
								log.error(ex);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * 启动缓存定时清理进程
	 * @param time
	 */
	public static void start(int time){
		CacheDataCleaner cleaner = new CacheDataCleaner(time);
		// As a daemon, the cleaner does not keep the JVM running at shutdown.
		cleaner.setDaemon(true);
		cleaner.start();
	}
}

/*
 * Holds the per-session bookkeeping for service calls: a semaphore that caps concurrent async
 * calls, and two maps of outstanding jobs keyed by id. Async jobs are added by the engine and
 * removed by the processor when they finish. Sync jobs add themselves in their constructor and are
 * removed when their result is read. waitAllEnd blocks on this object's monitor until the async
 * map empties, then reads every sync job still indexed and gathers their errors.
 */
package com.zaldavan.sword.core.kernel.platform.component.service.async;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncJob;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class SwordAsyncServiceJobIndex {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordAsyncServiceJobIndex.class);
	/**
	 * 异步调用的并发度信号量
	 */
	private Semaphore semaphore;
	
	/**
	 * 用于存储在当前会话中通过同步调用造成的服务调用
	 */
	private final Map<String, ISwordASyncJob> syncServiceIndex = new ConcurrentHashMap<String, ISwordASyncJob>(5);

	/**
	 * 用于存储在当前会话中通过异步调用造成的服务调用
	 */
	private final Map<String, ISwordASyncJob> asyncServiceIndex = new ConcurrentHashMap<String, ISwordASyncJob>(5);
	
	public SwordAsyncServiceJobIndex() {
		// The cap comes from the service manager when one is registered, otherwise 5.
		semaphore = new Semaphore(SwordComponentRef.serviceManager == null ? 5 : SwordComponentRef.serviceManager.getMaxASyncService());
	}
	
	public boolean tryAcquire() {
		return semaphore.tryAcquire();
	}
	
	public void release() {
		semaphore.release();
	}
	
	/**
	 * 将同步调用造成的服务调用加入索引
	 */
	public synchronized void indexSyncService(String id, ISwordASyncJob job) {
		// The first job for an id wins; later jobs with the same id are not stored, which matters
		// for no-return jobs whose ids repeat as "parent->service".
		if(!syncServiceIndex.containsKey(id)) {
			syncServiceIndex.put(id, job);
		}
	}
	
	
	/**
	 * 将同步调用造成的服务调用移出索引
	 */
	public synchronized ISwordASyncJob unSyncServiceIndex(String id) {
		return syncServiceIndex.remove(id);
	}
	
	/**
	 * 将异步调用造成的服务调用加入索引
	 */
	public synchronized void indexASyncService(String id, ISwordASyncJob job) {
		// Unlike the sync index, an existing entry with the same id is overwritten.
		asyncServiceIndex.put(id, job);
	}
	

	/**
	 * 将异步调用造成的服务调用移出索引，索引为空时唤醒等待者
	 */
	public synchronized ISwordASyncJob unASyncServiceIndex(String id) {
		// The notify is in finally and fires whenever the map is empty afterwards, including when
		// the id was not present, so a thread in waitAllEnd is woken once the last async job
		// leaves.
		try {
			return asyncServiceIndex.remove(id);
		} finally {
			if(asyncServiceIndex.isEmpty()) {
				this.notifyAll();
			}
		}
	}
	
	/**
	 * The semaphore is replaced with a new one at the full cap rather than released, and any
	 * thread in waitAllEnd is woken.
	 */
	public synchronized void clear() {
		syncServiceIndex.clear();
		asyncServiceIndex.clear();
		if(SwordComponentRef.serviceManager != null) {
			semaphore = new Semaphore(SwordComponentRef.serviceManager.getMaxASyncService());
		} else {
			// With no service manager the semaphore falls back to the default cap of 5.
			semaphore = new Semaphore(5);
		}
		
		notifyAll();
	}
	
	/**
	 * 等待所有的异步调用执行结束，注意，此方法会阻塞直到所有异步调用执行结束
	 */
	public synchronized void waitAllEnd() throws SwordBaseCheckedException {
		SwordBaseCheckedException e = null;
		// 等待异步服务调用全部结束
		if(!asyncServiceIndex.isEmpty()) {
			// wait() releases this monitor, which lets the processor's synchronized
			// unASyncServiceIndex run; the thread resumes on the notifyAll from that method or
			// from clear.
			try {
				wait();
			} catch (InterruptedException ex) {
				throw new SwordBaseCheckedException(2000010074, ex);
			}
		}
		// 对同步调用进行检查
		for(ISwordASyncJob job : syncServiceIndex.values()) {
			try {
				job.getResult();
				// An entry still present here with a return value means nobody read its result.
				if(SwordServerContext.isDevelopMode() && job.hasReturnValue()) {
					log.warn("SM-02005:服务" + job.getServiceName() + "被调用" + "，但其执行结果没有被使用");
				}
			} catch(Throwable ex) { 
				// The first failure creates one aggregate error; each failure is added to it, and
				// it is thrown only after all jobs have been checked.
				if(e == null) {
					e = new SwordBaseCheckedException(2000010075);
				}
				if(ex instanceof SwordBaseCheckedException) {
					e.addException((SwordBaseCheckedException)ex);
				} else {
					e.addException(new SwordBaseCheckedException(2000010076, ex));
				}
			}
		}
		if(e != null) {
			throw e;
		}
	}
}

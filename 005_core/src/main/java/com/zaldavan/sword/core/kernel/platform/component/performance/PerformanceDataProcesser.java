/*
 * Consumes performance logs taken off a non-blocking queue and writes each one to the info log
 * under its session id, with the whole call tree rendered by the log's toString.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance;

import com.zaldavan.sword.core.kernel.base.performance.IPerformanceLog;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.container.SwordNonBlockingDataQueue;

class PerformanceDataProcesser implements SwordNonBlockingDataQueue.ISwordNonBlockingDataQueueProcesser{
	private static final SwordLogUtils log = SwordLogUtils.getLogger(PerformanceDataProcesser.class);
	
	public void onEvent(IPerformanceLog data){
		   if(data == null){
			   return ;
		   }
		   log.info("交易{}的性能日志:\n{}",data.getSessionId(),data);
	}

	/**
	 * Queue callback entry point; it casts to IPerformanceLog, so any other item type throws
	 * ClassCastException before the null check runs.
	 */
	public void onEvent(Object t)
	{
		onEvent((IPerformanceLog)t);
	}
}

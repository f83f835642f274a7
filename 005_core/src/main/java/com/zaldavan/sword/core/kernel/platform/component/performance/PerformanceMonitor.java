/*
 * Holds the monitoring settings (timeout, all-log flag, service filter, output queue) and hands
 * each session a PerformanceProber that does the per-call recording. start looks up the current
 * session's prober, creating one from these settings on first use, and delegates to it. When the
 * manager is not running it instead clears and detaches any existing prober. stop delegates to the
 * session's prober if there is one.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance;

import com.zaldavan.sword.core.kernel.base.performance.IPerformanceLog;
import com.zaldavan.sword.core.kernel.base.performance.IPerformanceMonitor;
import com.zaldavan.sword.core.kernel.base.performance.IPerformanceProber;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;
import com.zaldavan.sword.core.kernel.utils.container.SwordNonBlockingDataQueue;

import java.util.regex.Pattern;

/**
 *性能监控器 
 */
public class PerformanceMonitor implements IPerformanceMonitor {

	private long maxTimeOut;
	private boolean allLog;
	/**
	 * The default matches any non-empty name.
	 */
	private Pattern servicePattern = Pattern.compile(".+");
	private SwordNonBlockingDataQueue<IPerformanceLog> dataQueue;

	public void setMaxTimeOut(long maxTimeOut) {
		this.maxTimeOut = maxTimeOut;
	}
	
	public long getMaxTimeOut(){
		return maxTimeOut;
	}

	public boolean isAllLog() {
		return allLog;
	}
	
	public void setAllLog(boolean allLog) {
		this.allLog = allLog;
	}

	/**
	 * Null resets the filter to ".+"; an invalid regex makes Pattern.compile throw
	 * PatternSyntaxException.
	 */
	public void setServiceFilter(String servicePattern) {
		if(servicePattern == null){
			servicePattern = ".+";
		}
		this.servicePattern = Pattern.compile(servicePattern);
	}
	
	public Pattern getServiceFilter() {
		return servicePattern;
	}

	public void startAcquisitionPerformanceInfo(String name,Object... args) {
		SwordSession session = SwordServerContext.getSession();
		IPerformanceProber prober = session.getPerformanceProber();
		// While the manager is not running, collected logs are discarded and the prober is
		// detached, so nothing half-recorded survives into a later run.
		if(!SwordComponentRef.performanceManager.isRunning()){
			if (prober != null) {
				prober.clearPerformanceLogs();
				session.setPerformanceProber(null);
			}
			return ;
		
		}
		// A prober is created once per session and takes the current timeout, pattern and queue;
		// later setter calls here do not reach probers that already exist.
		if(prober == null){
		    prober = new PerformanceProber(SwordServerContext.getSession().getSessionId(),dataQueue,maxTimeOut);
		    prober.setServicePattern(servicePattern);
		    session.setPerformanceProber(prober);
		}
		prober.startAcquisitionPerformanceInfo(name, args);
		
	}
	
	public void stopAcquisitionPerformanceInfo() {
		if(!SwordComponentRef.performanceManager.isRunning()){
			return ;
		}
		// Without a prober there is no open log to close.
		IPerformanceProber prober = SwordServerContext.getSession().getPerformanceProber();
		if(prober != null){
		    prober.stopAcquisitionPerformanceInfo();
		}
	}

	@Override
	public void setLogDataQueue(SwordNonBlockingDataQueue<IPerformanceLog> dataQueue) {
		this.dataQueue = dataQueue;
	}

	@Override
	public SwordNonBlockingDataQueue<IPerformanceLog> getLogDataQueue() {
		return dataQueue;
	}


}

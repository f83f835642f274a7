/*
 * Builds, per session, a tree of PerformanceLog nodes from nested start and stop calls, using a
 * thread-local pointer to the innermost open log. start links a new node under that pointer, or
 * under the shared main pointer for threads in the parallel computing engine, and adds level-1
 * nodes to rootLogs. stop closes the innermost node and moves the pointer back to its parent. When
 * a root closes and its duration reaches maxTimeOut, it is published to the queue and may replace
 * the manager's top record. Each start must be paired with a stop on the same thread.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance;

import com.zaldavan.sword.core.kernel.base.performance.IPerformanceLog;
import com.zaldavan.sword.core.kernel.base.performance.IPerformanceProber;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordParallelComputingUtils;
import com.zaldavan.sword.core.kernel.utils.container.SwordNonBlockingDataQueue;

import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * 性能探测器实现 
 */
public class PerformanceProber implements IPerformanceProber {
    private SwordNonBlockingDataQueue<IPerformanceLog> dataQueue;
    /**
     * Refreshed from the manager on every start; stop reads whatever the last start left.
     */
    private boolean runstate;//启动状态 
    private Pattern servicePattern;
	/** 当前会话id*/
    private String sessionId;
    /**
     * Appends synchronize on the list because roots may be created from more than one thread.
     */
    private LinkedList<IPerformanceLog> rootLogs = new LinkedList<IPerformanceLog>();
    /**
     * Innermost open log per thread; mainCurrentLog holds the innermost one open outside PCEngine
     * so worker threads can attach under it.
     */
    private ThreadLocal<IPerformanceLog> currentLog = new ThreadLocal<IPerformanceLog>();
    private volatile IPerformanceLog mainCurrentLog = null;
    /**
     * Compared directly with a nanoTime difference, so it is in nanoseconds.
     */
    private long maxTimeOut;
    
    public PerformanceProber(String sessionId,SwordNonBlockingDataQueue<IPerformanceLog> dataQueue,long maxTimeOut){
    	this.sessionId = sessionId;
    	this.dataQueue = dataQueue;
    	this.maxTimeOut = maxTimeOut;
    }

	public void setServicePattern(Pattern servicePattern) {
		this.servicePattern = servicePattern;
	}

    public String getSessionId() {
        return sessionId;
    }

    public LinkedList<IPerformanceLog> getPerformanceLogs() {
        return rootLogs;
    }

    public void clearPerformanceLogs() {
        if (rootLogs != null) {
            rootLogs.clear();
        }
    }

    public void startAcquisitionPerformanceInfo(String name,Object... args) {
    	setRunstate(SwordComponentRef.performanceManager.isRunstate());
        if (isRunstate() == false){
            return ;
        }   
        IPerformanceLog currentLog = this.currentLog.get();
        //PCEngine 中需要将父子Log进行跨线程关联
        if(currentLog == null && SwordParallelComputingUtils.isInPCEngine()){
        	currentLog = mainCurrentLog;
        }
        // The pattern only gates top-level calls: once a matching call is open, every nested call
        // is recorded whatever its name.
        if(currentLog ==null && servicePattern.matcher(name).matches() == false)
        	return ;
        
        currentLog = new PerformanceLog(sessionId, name,currentLog,args);
        if(currentLog.getCallLevel() == 1){
        	synchronized(rootLogs) {
        		rootLogs.addLast(currentLog);
			}
        }        
        this.currentLog.set(currentLog);
        // Only threads outside the engine move the shared pointer, so a worker's log never becomes
        // the attach point for other threads.
        if(!SwordParallelComputingUtils.isInPCEngine()){
        	mainCurrentLog = currentLog;
        }
    }

    public void stopAcquisitionPerformanceInfo() {
        if (isRunstate() == false)
            return ;
        // No open log on this thread, e.g. because start was filtered out by the pattern, makes
        // this a no-op.
        IPerformanceLog currentLog = this.currentLog.get();
        if(currentLog == null)
        	return ;
        	currentLog.setEndTime();
        	currentLog.setEndFreeMemory();
        	currentLog.setEndTotalMemory();    
        	if(currentLog.getCallLevel() == 1){
        		 long execTime = currentLog.getEndTime()  - currentLog.getStartTime();
        		 // Example: with maxTimeOut 500,000,000, a root taking 600,000,000 ns is published
        		 // and one taking 400,000,000 ns is not.
        		 if(execTime >= maxTimeOut)  {      			          			
        			dataQueue.publish(currentLog);
        			PerformanceTopData topData = SwordComponentRef.performanceManager.getTopData();
        			// The top record keeps the slowest published root; an equal time leaves the
        			// earlier record.
        			if(topData == null || topData.getExecTime() < execTime  ){
        				SwordComponentRef.performanceManager.setTopata(new PerformanceTopData
        						(currentLog.getSessionId(),currentLog.getServiceName(),execTime));
        			}
        		 }
        		// Runs for every closed root, whether or not it was published.
        		SwordServerContext.getSession().clearPerformanceProber();
        	}else {
        		if(!SwordParallelComputingUtils.isInPCEngine()){
        			mainCurrentLog = currentLog.getParentLog();
        		}
        		// Steps back to the parent; for a worker whose log hangs off mainCurrentLog, this
        		// sets its thread-local to the main thread's log.
        		this.currentLog.set(currentLog.getParentLog()); 
        	}   
    }
    
    public boolean isRunstate() {
        return runstate;
    }

    public void setRunstate(boolean runstate) {
        this.runstate = runstate;
    }

	/**
	 * The copy shares the ThreadLocal object, so on any thread it sees the same innermost open log
	 * as the source. It starts with its own empty rootLogs, a null mainCurrentLog, and runstate
	 * false until its next start.
	 */
	public IPerformanceProber copy() {
		PerformanceProber prober = new PerformanceProber(sessionId,dataQueue,maxTimeOut);
		prober.servicePattern = servicePattern;
		prober.currentLog = currentLog;
		return prober;
	}

}

/*
 * Records one timed call as a node in a tree of calls. The constructor captures start memory and
 * time and links the node under its parent, and the end setters are called later to capture end
 * values. Call level is the parent's level plus one, with roots at 1. toString renders this node
 * and then each child recursively, indented by level, and reads the all-log flag from the
 * performance manager's monitor.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance;

import com.zaldavan.sword.core.kernel.base.performance.IPerformanceLog;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;

import java.util.LinkedList;

/**
 *  性能日志存储类
 */
public class PerformanceLog implements IPerformanceLog{
	/** 性能日志存储Id*/
    private final String sessionId;
	/** 记录的函数或方法名称*/
    private final String name;
    /** 调用层级*/
    private final int callLevel;
    /** 开始时间 */
    private final long startTime;
    /** 结束时间*/
    private long endTime = 0;
    /** 开始总内存大小*/
    private final long  startTotalMemory;
    /** 结束总内存大小*/
    private  long  endTotalMemory = 0;
    /** 开始空闲内存大小*/
    private final long  startFreeMemory;
    /** 结束空闲内存大小*/
    private  long  endFreeMemory = 0;
    /** 父级性能日志*/
    private IPerformanceLog parentLog; //父Log
    /**子级性能日志*/
    private volatile LinkedList<IPerformanceLog> subLogs; //子Log列表
    /**
     * Extra values printed after the bracket in toString; null or empty adds nothing.
     */
    private Object[] args;
    
    /**
     * 
     * @param sessionId 性能日志存储Id
     * @param name 记录的函数或方法名称
     * @param parentLog 父Log
     */
    public PerformanceLog(String sessionId,String name,IPerformanceLog parentLog,Object... args){
    	this.parentLog = parentLog;
    	this.sessionId = sessionId;
    	this.name = name;
    	this.args = args;
    	// Registering with the parent here keeps children in creation order; a root gets level 1,
    	// so a child of a root gets 2 and its child 3.
    	if(parentLog != null){
    		this.callLevel = parentLog.getCallLevel() + 1;
    		parentLog.addSubLog(this);
    	}else {
			this.callLevel = 1;
		}
    	// Reading start time after the memory reads keeps those reads out of the measured span.
    	this.startTotalMemory = SystemUtils.getTotalMemory();
    	this.startFreeMemory = SystemUtils.getFreeMemory();
    	this.startTime = System.nanoTime();   	
    }
    
    public String getSessionId() {
    	return sessionId;
    }

	public String getServiceName() {
		return name;
	}

	public int getCallLevel() {
		return callLevel;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Same nanoTime source as startTime; until this is called endTime stays 0.
	 */
	public void setEndTime() {
		this.endTime = System.nanoTime();
	}

	public long getStartTotalMemory() {
		return startTotalMemory;
	}

	public long getEndTotalMemory() {
		return endTotalMemory;
	}

	public void setEndTotalMemory() {
		this.endTotalMemory = SystemUtils.getTotalMemory();
	}

	public long getStartFreeMemory() {
		return startFreeMemory;
	}

	public long getEndFreeMemory() {
		return endFreeMemory;
	}

	public void setEndFreeMemory() {
		this.endFreeMemory = SystemUtils.getFreeMemory();
	}

	public IPerformanceLog getParentLog() {
		return parentLog;
	}

	public LinkedList<IPerformanceLog> getSubLogs() {
		return subLogs;
	}
	
	/**
	 * Synchronized so threads adding children to one parent do not race on lazy creation of the
	 * list or on the append; the volatile field makes the new list visible to readers.
	 */
	public synchronized void addSubLog(IPerformanceLog log){
		if(this.subLogs == null){
			this.subLogs = new LinkedList<IPerformanceLog>();
		}
		subLogs.addLast(log);
	}

	public String toString(){
		StringBuilder str = new StringBuilder();
		// Four spaces per level above 1, e.g. level 3 gets eight spaces.
		for(int i = 1 ; i <callLevel;i++){
			    str.append("    ");
			}
		str.append(callLevel).append(":").append(name).append(" [");
		// Nanoseconds divided by 1,000,000 give whole milliseconds, truncated: 2,500,000 ns prints
		// 2.
		str.append("ExecutionTime(ms):").append((endTime - startTime)/1000000);
		// The memory figure is added only when the monitor's all-log flag is on; the difference is
		// divided by 1024, so 2048 prints 2.
		if(SwordComponentRef.performanceManager.getMonitor().isAllLog()){
		str.append(", ");
		str.append("FreeMemoryDiff(byte):").append((endFreeMemory - startFreeMemory)/1024);
   		}
		str.append("]");
		if(args!=null && args.length >0){
			str.append(":");
			for(Object arg:args){
				str.append(arg).append(",");
			}
			// Drops the trailing comma left by the loop.
			str.setLength(str.length() - 1);
		}
		str.append("\n");
		// Each child's toString recurses into its own children, giving a depth-first listing.
		if(getSubLogs() != null){
		for(IPerformanceLog log:getSubLogs()){
			str.append(log);
		}
		}
		return str.toString();
	}
}

package com.zaldavan.sword.kernel.base.performance;

import java.util.LinkedList;

/**
 * 
 * 性能监控数据结构。
 * 
 */

public interface IPerformanceLog {
	/**
	 * 关联全系统某次请求的会话标识。
	 * @return
	 */
	public String getSessionId();
	
	/**
	 * 服务名称。
	 * @return
	 */
	public String getServiceName();
	
	/**
	 * 请求层次
	 * @return
	 */
	public int getCallLevel();
	
	/**
	 * 开始计时的时间。
	 * @return
	 */
	public long getStartTime();
	
	/**
	 * 结束计数的时间。
	 * @return
	 */
	public long getEndTime();
	/**
	 * Records the current time as the end time; the getter reflects it only after this call.
	 */
	public void setEndTime();
	
	/**
	 * 开始时系统堆内存总量。
	 * @return
	 */
	public long getStartTotalMemory();
	
	/**
	 * 结束时系统堆内存总量。
	 * @return
	 */
	public long getEndTotalMemory();
	/**
	 * Samples total heap at the end; paired with getStartTotalMemory for a delta.
	 */
	public void setEndTotalMemory();
	
	
	/**
	 * 开始时系统空闲堆内存。
	 * @return
	 */
	public long getStartFreeMemory();
	
	/**
	 * 结束时系统空闲堆内存。
	 * @return
	 */
	public long getEndFreeMemory();
	/**
	 * Samples free heap at the end; used with the total to compute memory consumed.
	 */
	public void setEndFreeMemory();
	
	
	/**
	 * 取父亲结点。
	 * @return 
	 */
	public IPerformanceLog getParentLog();
	
	/**
	 * 取孩子结点列表。
	 * @return
	 */
	public LinkedList<IPerformanceLog> getSubLogs();
	
	/**
	 * 增加一个孩子结点。
	 * @param subLog
	 */
	public void addSubLog(IPerformanceLog subLog);
}

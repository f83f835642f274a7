package com.zaldavan.sword.core.kernel.base.performance;

import java.util.LinkedList;

/**
 * 性能监控日志接口
 */
public interface IPerformanceLog {

	/**
	 * 获得会话ID
	 */
	String getSessionId();

	/**
	 * 获得服务名称
	 */
	String getServiceName();

	/**
	 * 获得调用层级
	 */
	int getCallLevel();

	/**
	 * 获得开始时间
	 */
	long getStartTime();

	/**
	 * @return the endTime
	 */
	long getEndTime();

	/**
	 * 设置为当前时间为结束时间
	 */
	void setEndTime();

	/**
	 * 获得开始运行堆内存
	 */
	long getStartTotalMemory();

	/**
	 * 获得结束运行堆内存
	 */
	long getEndTotalMemory();

	/**
	 * 设置为当前可用堆内存为结束运行堆内存
	 */
	void setEndTotalMemory();

	/**
	 * @return the startFreeMemory
	 */
	long getStartFreeMemory();

	/**
	 * @return the endFreeMemory
	 */
	long getEndFreeMemory();

	/**
	 * 设置为当前可用堆内存为结束可用堆内存
	 */
	void setEndFreeMemory();

	/**
	 * 获得父日志
	 * 
	 * @return the parentLog
	 */
	IPerformanceLog getParentLog();

	/**
	 * 获得子日志
	 * 
	 * @return the subLogs
	 */
	LinkedList<IPerformanceLog> getSubLogs();

	/**
	 * 下层方法结束后才执行
	 *
	 * @param subLog
	 */
	void addSubLog(IPerformanceLog subLog);

}

package com.zaldavan.sword.core.kernel.base.performance;

import com.zaldavan.sword.core.kernel.utils.container.SwordNonBlockingDataQueue;

import java.util.regex.Pattern;

/**
 * Collects performance logs for each service call and pushes them to a non-blocking queue.
 */
public interface IPerformanceMonitor {

	/**
	 * 日志数据对象
	 * 
	 * @param logDataQueue
	 */
	void setLogDataQueue(SwordNonBlockingDataQueue<IPerformanceLog> logDataQueue);

	/**
	 * 获得日志数据对象SwordNonBlockingDataQueue
	 */
	SwordNonBlockingDataQueue<IPerformanceLog> getLogDataQueue();

	/**
	 * 设置最大超时时间
	 * 
	 * @param maxTimeOut
	 */
	void setMaxTimeOut(long maxTimeOut);

	/**
	 * 获得最大超时时间
	 */
	long getMaxTimeOut();

	/**
	 * 是否记录所有
	 * 
	 * @return allLog
	 */
	boolean isAllLog();

	/**
	 * 设置是否记录所有
	 * 
	 * @param allLog
	 *            the allLog to set
	 */
	void setAllLog(boolean allLog);

	/**
	 * 设置服务过滤
	 * 
	 * @param serviceFilter
	 */
	void setServiceFilter(String serviceFilter);

	/**
	 * 获得服务过滤模板
	 */
	Pattern getServiceFilter();

	/**
	 * 开始获取性能数据 <br>
	 * outerParams对应所有请求参数<br>
	 * 0-sessionId:流水号<br>
	 * 1-serviceName:服务名称<br>
	 * 2-context:服务信息总线<br>
	 * 
	 * @param serviceName
	 * @param outerParams
	 */
	void startAcquisitionPerformanceInfo(String serviceName, Object... outerParams);

	/**
	 * 结束本次性能监控数据获取，并插入数据队列
	 */
	void stopAcquisitionPerformanceInfo();

}

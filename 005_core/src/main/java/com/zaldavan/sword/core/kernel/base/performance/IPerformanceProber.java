package com.zaldavan.sword.core.kernel.base.performance;

import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * Records performance logs for one session; copy() creates a separate prober.
 */
public interface IPerformanceProber {

	/**
	 * 服务过滤
	 * 
	 * @param serviceFilter
	 */
	void setServicePattern(Pattern serviceFilter);

	/**
	 * 获得会话ID
	 */
	String getSessionId();

	/**
	 * 获得性能日志记录
	 */
	LinkedList<IPerformanceLog> getPerformanceLogs();

	/**
	 * 清空日志记录
	 */
	void clearPerformanceLogs();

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
	 * 结束本次性能监控数据获取
	 */
	void stopAcquisitionPerformanceInfo();

	/**
	 * @return the runstate
	 */
	boolean isRunstate();

	/**
	 * @param runstate
	 *            the runstate to set
	 */
	void setRunstate(boolean runstate);

	/**
	 * 产生拷贝
	 */
	IPerformanceProber copy();

}

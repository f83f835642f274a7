package com.zaldavan.sword.core.kernel.base.performance;

import com.zaldavan.sword.core.kernel.platform.component.performance.PerformanceTopData;

/**
 * 性能分析组件JMX管理MBean接口
 */
public interface ISwordPerformanceMXBean {
	/**
	 * @return the maxTimeOut
	 */
	String getMaxTimeOut();

	/**
	 * @param maxTimeOut
	 *            the maxTimeOut to set
	 */
	void setMaxTimeOut(String maxTimeOut);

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
	 * @return the topData
	 */
	PerformanceTopData getTopData();

	/**
	 * 清空TOP数据
	 */
	void clearTopData();
}

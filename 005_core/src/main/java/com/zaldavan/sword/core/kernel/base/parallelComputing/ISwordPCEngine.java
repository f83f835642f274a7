/*
 * Declares a parallel computing engine. A job starts through one of the four fire overloads, each
 * of which takes a reducer. The work comes either from a mapper or from a ready LinkedList of
 * parameters. The processer is given either as an object or by name. Other methods report the
 * thread pool, the workload and achieved counts, the collected exceptions and the final value, and
 * shutdownNow stops processing.
 */
package com.zaldavan.sword.core.kernel.base.parallelComputing;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.LinkedList;
import java.util.List;

public interface ISwordPCEngine {
	/**
	 * 此并行计算引擎名称
	 */
	String ComponentName = "SwordParallelComputing";

	/**
	 * 并行计算引擎的线程倍增参数,公式: 线程数=处理器数 * PROCESSOR_THREAD_MULTIPLE
	 */
	int PROCESSOR_THREAD_MULTIPLE = new Integer(System.getProperty("PROCESSOR_THREAD_MULTIPLE", "" + 20));

	Object fire(ISwordPCMapper mapper, ISwordPCProcesser processer, ISwordPCReducer reducer, boolean isDry)
			throws SwordBaseCheckedException;

	Object fire(LinkedList params, ISwordPCProcesser processer, ISwordPCReducer reducer, boolean isDry)
			throws SwordBaseCheckedException;

	Object fire(ISwordPCMapper mapper, String processerName, ISwordPCReducer reducer, boolean isDry)
			throws SwordBaseCheckedException;

	Object fire(LinkedList params, String processerName, ISwordPCReducer reducer, boolean isDry)
			throws SwordBaseCheckedException;

	/**
	 * @return the name
	 */
	String getName();

	/**
	 * 使处理器独立进行性能监控
	 * 
	 * @throws SwordBaseCheckedException
	 */
	void enableProcesserIndependentTPMonitor() throws SwordBaseCheckedException;

	/**
	 * 判断处理器是否独立进行性能监控
	 */
	boolean isProcesserIndependentTPMonitor();

	/**
	 * 线程池活动线程数
	 * 
	 * @return the activeThreadCount
	 */
	int activeCount();

	/**
	 * 线程池线程数
	 */
	int getThreadCount();

	/**
	 * 自动关闭
	 */
	boolean isAutoClose();

	/**
	 * @return the workload
	 */
	long getWorkload();

	/**
	 * @return the achieved
	 */
	long getAchieved();

	/**
	 * @return the value
	 * @throws SwordBaseCheckedException
	 */
	Object getValue() throws SwordBaseCheckedException;

	/**
	 * @return the exception
	 */
	List<SwordBaseCheckedException> getExceptions();

	/**
	 * 结束并行计算处理
	 */
	void shutdownNow();

}

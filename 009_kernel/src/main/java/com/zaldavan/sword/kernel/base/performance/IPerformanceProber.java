package com.zaldavan.sword.kernel.base.performance;

import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * 
 * 性能信息采集器。
 * 成对使用startAcquisitionPerformanceInfo/stopAcquisitionPerformanceInfo，
 * 收集本线程范围内的性能信息统计。
 * 
 * 如果本线程启动多个采集动作，需要使用者注意正确进行采集动作的恢复和终止。
 *
 */



public interface IPerformanceProber {
	
	/**
	 * 设置服务过滤器
	 * @param servicePattern
	 */
	public void setServicePattern(Pattern servicePattern);
	
	/**
	 * 获取收集的性能数据归属的会话标识
	 * @return
	 */
	public String getSessionId();
	
	/**
	 * 获取收集的性能数据列表。
	 * @return 性能数据列表
	 */
	public LinkedList<IPerformanceLog> getPerformanceLogs();
	
	/**
	 * 清空收集的性能数据。
	 */
	public void clearPerformanceLogs();
	
	/**
	 * 启动性能信息采集，本线程将收集自动收集本线程产生的性能数据。
	 * 注意，在线程池中，使用者需要注意配对使用本方法和下面的stopAcquisitionPerformanceInfo.
	 * @param ServiceFilter 服务过滤器
	 */
	public void startAcquisitionPerformanceInfo(String ServiceFilter);
	
	/**
	 * 关闭性能信息采集器，注意该方法仅停止本采集线程的数据收集，并且如果存在层级连续的性能采集动作，使用者必须注意停止最后一次的采集动作，
	 * 一般最后一次采集动作对应的数据，是服务请求的入口处。
	 * 
	 */
	public void stopAcquisitionPerformanceInfo();
	
	/**
	 * 复制本对象。
	 * 本方法复制的对象初始化数据，不包括性能统计数据本身。
	 * @return
	 */
	public IPerformanceProber copy();
	
   
	
}

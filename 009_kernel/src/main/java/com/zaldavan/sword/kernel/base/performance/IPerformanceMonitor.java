package com.zaldavan.sword.kernel.base.performance;

import com.zaldavan.sword.kernel.platform.component.utils.queue.AbsSwordQueueProcesser;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 
 * 性能监控器功能接口。
 *
 */



public interface IPerformanceMonitor {
	
	/**
	 * 设置超时时间（毫秒）。
	 * @param maxTimeOut
	 */
	public void setMaxTimeOut(long maxTimeOut);
	
	/**
	 * 获取超时时间（毫秒）。
	 * @return
	 */
	public long getMaxTimeOut();
	
	/**
	 * 是否记录下来全部日志。
	 * @return
	 */
	public boolean isAllLog();
	
	/**
	 * 设置记录全部日志标记。
	 * @param allLog
	 */
	public void setAllLog(boolean allLog);
	
	/**
	 * 设置服务过滤器。
	 * @param serviceFilter
	 */
	public void setServiceFilter(String serviceFilter);
	
	/**
	 * 获取服务过滤器。
	 * @return
	 */
	public Pattern getServiceFilter();
	
	/**
	 * 设置数据队列容量。
	 * @param capacity
	 */
	public void setDataQueueCapacity(int capacity);
	
	/**
	 * 获取数据队列容量。
	 * @return
	 */
	public int getDataQueueCapacity();
	
	/**
	 * 获取数据处理器列表。
	 * @return
	 */
	public List<AbsSwordQueueProcesser<IPerformanceLog>> getDataProcessers();
	
	/**
	 * 增加一个数据处理器。
	 * @param processer
	 */
	public void addDataProcesser(AbsSwordQueueProcesser<IPerformanceLog> processer);
	
	/**
	 * 清除全部数据处理器
	 */
	public void closeAllDataProcesser() ;
	
	/**
	 * 获取数据处理周期。
	 * @return
	 */
	public long getDataProcessCycle();
	
	/**
	 * 设置数据处理周期。
	 * @param cycleMillis
	 */
	public void setDataProcessCycle(long cycleMillis);
	
	/**
	 * 激活和启动性能信息采集。
	 * @param sessionId 会话标识
	 */
	public void startAcquisitionPerformanceInfo(String sessionId);
	
	/**
	 * 关闭性能信息采集器，注意该方法仅停止本采集线程的数据收集，并且如果存在层级连续的性能采集动作，使用者必须注意停止最后一次的采集动作，
	 * 一般最后一次采集动作对应的数据，是服务请求的入口处。
	 * 
	 */
	public void stopAcquisitionPerformanceInfo();
}

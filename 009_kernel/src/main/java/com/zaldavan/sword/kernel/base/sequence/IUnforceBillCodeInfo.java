package com.zaldavan.sword.kernel.base.sequence;

/**
 * 全局（似无前缀）流水号
 */
public interface IUnforceBillCodeInfo {
	
	/**
	 * 流水号名称
	 * 
	 * @return
	 */
	public String getName();
	
	/**
	 * 更新流水最大值、最小值、当前值，更新后流水将使用该最小值顺延
	 * 
	 * @param min
	 * @param max
	 * @param current
	 */
	public void updateMinAndMax(long min, long max, long current);
	
	/**
	 * 返回当前流水最小值
	 * 
	 * @return
	 */
	public long getCurrentMinRange();
	
	/**
	 * 返回当前流水最大值
	 * 
	 * @return
	 */
	public long getCurrentMaxRange();
	
	/**
	 * 获取当前流水值
	 * 
	 * @return
	 */
	public long getCurrentValue();
	
	/**
	 * 设置流水的当前值
	 */
	public void updateValue(long newValue);
	
	/**
	 * 内部使用，由于无需服务集群，上层调用前端批量取数据时，由该变量缓存
	 * 
	 * @return
	 */
	public long getCacheValue();
	
	/**
	 * 内部使用，由于无需服务集群，上层调用前端设置批量数据时，由该变量缓存
	 */
	public void setCacheValue(long cacheValue);

	/**
	 * 获取下一个流水值
	 * @return
	 */
	public long getNextValue();
}

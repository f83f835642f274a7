/*
 * Mutable holder for one collected reading of a target server: a current value plus availableMax,
 * max, min and ratio. Every field starts null and changes only through its setter, so an unset
 * value reads as null, not zero, and unboxing it into a double throws NullPointerException.
 */
package com.zaldavan.sword.monitor.runtime.data;

/**
 * 适用于所有存放CollectionEntity属性的VO类
 */
public class CollectionData {

	/**
	 * 目标应用服务器名称
	 */
	private String targetServerName = null;
	/**
	 * 当前值
	 */
	private Double current = null;
	/**
	 * 当前可用值
	 */
	private Double availableMax = null;
	/**
	 * 当前最大值
	 */
	private Double max = null;
	/**
	 * 当前最小值
	 */
	private Double min = null;
	/**
	 * 当前最大值与当前可用值的比率
	 */
	private Double ratio = null;

	public String getTargetServerName() {
		return targetServerName;
	}

	public void setTargetServerName(String targetServerName) {
		this.targetServerName = targetServerName;
	}

	public Double getCurrent() {
		return current;
	}

	public void setCurrent(Double current) {
		this.current = current;
	}

	public Double getAvailableMax() {
		return availableMax;
	}

	public void setAvailableMax(Double availableMax) {
		this.availableMax = availableMax;
	}

	public Double getMax() {
		return max;
	}

	public void setMax(Double max) {
		this.max = max;
	}

	public Double getMin() {
		return min;
	}

	public void setMin(Double min) {
		this.min = min;
	}

	/**
	 * Nothing here derives ratio from max and availableMax; the getter returns whatever the caller
	 * last set.
	 */
	public Double getRatio() {
		return ratio;
	}

	public void setRatio(Double ratio) {
		this.ratio = ratio;
	}

}

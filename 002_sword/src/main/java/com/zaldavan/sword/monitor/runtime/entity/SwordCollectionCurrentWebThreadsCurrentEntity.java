/*
 * JPA entity for one row of the current web thread table, keyed by time. It holds a ratio, count,
 * max, min, average, the server and target server name, plus raw currentThreadCount and maxThreads
 * values. Callers set all of them; nothing here computes the ratio from the two counters or checks
 * their range.
 */
package com.zaldavan.sword.monitor.runtime.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 当前Web连接池数持久层实体类
 */
@Entity
@Table(name = "sword_collection_currentWebThreads_current")
public class SwordCollectionCurrentWebThreadsCurrentEntity extends AbsPersistObject
		implements Serializable {

	/**
	 * Only time forms the primary key, so records from different servers with the same time value
	 * collide on one row.
	 */
	@Id
	private Long time;
	private Double currentWebThreadsRatio;
	private Integer count;
	private Double max;
	private Double min;
	private Double average;
	private String server;
	private String targetServerName;

	Integer currentThreadCount;
	Integer maxThreads;

	public String getTargetServerName() {
		return targetServerName;
	}

	public void setTargetServerName(String targetServerName) {
		this.targetServerName = targetServerName;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Double getCurrentWebThreadsRatio() {
		return currentWebThreadsRatio;
	}

	public void setCurrentWebThreadsRatio(Double currentWebThreadsRatio) {
		this.currentWebThreadsRatio = currentWebThreadsRatio;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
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

	public Double getAverage() {
		return average;
	}

	public void setAverage(Double average) {
		this.average = average;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public Integer getCurrentThreadCount() {
		return currentThreadCount;
	}

	public void setCurrentThreadCount(Integer currentThreadCount) {
		this.currentThreadCount = currentThreadCount;
	}

	public Integer getMaxThreads() {
		return maxThreads;
	}

	public void setMaxThreads(Integer maxThreads) {
		this.maxThreads = maxThreads;
	}

}

/*
 * JPA entity for one row of the current busy web thread table, keyed by its time value. It only
 * carries values set by callers: the ratio, count, max, min, average, server, target server name
 * and the two raw thread counters. None of them is computed or checked here.
 */
package com.zaldavan.sword.monitor.runtime.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 表示监控忙碌Web连接池数持久层实体类
 */
@Entity
@Table(name = "sword_collection_current_busyWebThreads")
public class SwordCollectionBusyWebThreadsCurrentEntity extends AbsPersistObject
		implements Serializable {

	/**
	 * time alone is the primary key, so two samples saved with the same time value map to the same
	 * row, whatever their server.
	 */
	@Id
	private Long time;
	private Double busyWebThreadsRatio;
	private Integer count;
	private Double max;
	private Double min;
	private Double average;
	private String server;
	private String targetServerName;

	Integer currentThreadsBusy;
	Integer currentThreadCount;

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

	public Double getBusyWebThreadsRatio() {
		return busyWebThreadsRatio;
	}

	public void setBusyWebThreadsRatio(Double busyWebThreadsRatio) {
		this.busyWebThreadsRatio = busyWebThreadsRatio;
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

	public Integer getCurrentThreadsBusy() {
		return currentThreadsBusy;
	}

	public void setCurrentThreadsBusy(Integer currentThreadsBusy) {
		this.currentThreadsBusy = currentThreadsBusy;
	}

	public Integer getCurrentThreadCount() {
		return currentThreadCount;
	}

	public void setCurrentThreadCount(Integer currentThreadCount) {
		this.currentThreadCount = currentThreadCount;
	}

}

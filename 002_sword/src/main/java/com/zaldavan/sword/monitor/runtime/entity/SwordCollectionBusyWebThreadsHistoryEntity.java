/*
 * JPA entity for one row of the busy web thread history table, keyed by time. Unlike the
 * current-table entity it has no max or min but adds a diff value. Every field is filled by
 * callers, and nothing here derives or validates them.
 */
package com.zaldavan.sword.monitor.runtime.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 历史忙碌Web连接池数实体
 */
@Entity
@Table(name = "sword_collection_history_busyWebThreads")
public class SwordCollectionBusyWebThreadsHistoryEntity extends AbsPersistObject
		implements Serializable {

	/**
	 * time is the sole primary key, so a second record with an equal time maps to the same row.
	 */
	@Id
	private Long time;
	private Double busyWebThreadsRatio;
	private Integer count;
	private Double average;
	private String server;
	private Double diff;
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

	public Double getDiff() {
		return diff;
	}

	public void setDiff(Double diff) {
		this.diff = diff;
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

/*
 * JPA entity for one row of the web thread history table, keyed by time. It keeps a ratio, count,
 * average, diff, server and target server name, and the raw currentThreadCount and maxThreads. All
 * values come from callers, with no derivation or checks here.
 */
package com.zaldavan.sword.monitor.runtime.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 历史当前Web连接池数数实体
 * 
 * @Title: SwordCollectionCurrentWebThreadsHistoryEntity.java
 */
@Entity
@Table(name = "sword_collection_currentWebThreads_history")
public class SwordCollectionCurrentWebThreadsHistoryEntity extends AbsPersistObject
		implements Serializable {

	/**
	 * time is the only key column, so two records with an equal time value map to the same row
	 * regardless of server.
	 */
	@Id
	private Long time;
	private Double currentWebThreadsRatio;
	private Integer count;
	private Double average;
	private String server;
	private Double diff;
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

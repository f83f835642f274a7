/*
 * JPA entity for one row of the CPU history table, keyed by time, holding a ratio, count, average,
 * diff, server and target server name. Every field starts null and is set only by callers; nothing
 * here derives diff or average.
 */
package com.zaldavan.sword.monitor.runtime.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 历史CPU实体
 */
@Entity
@Table(name = "sword_collection_history_cpu")
public class SwordCollectionHistoryCpuEntity extends AbsPersistObject implements Serializable {

	/**
	 * time is the only key column, so saving a second record with an equal time value targets the
	 * same row regardless of server.
	 */
	@Id
	private Long time;
	private Double cpuRatio;
	private Integer count;
	private Double average;
	private String server;
	private Double diff;
	private String targetServerName;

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

	public Double getCpuRatio() {
		return cpuRatio;
	}

	public void setCpuRatio(Double cpuRatio) {
		this.cpuRatio = cpuRatio;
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

}

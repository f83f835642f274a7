/*
 * JPA entity for sword_collection_current_memory holding one memory sample. It stores a ratio,
 * free and total memory, max, min and average values with a sample count, and the server names.
 */
package com.zaldavan.sword.monitor.runtime.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;
import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 当前Memory采集数据（每个目标服务器一条）
 */
@Entity
@Table(name = "sword_collection_current_memory")
public class SwordCollectionCurrentMemoryEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The primary key is time, not a server name, so identity comes from the timestamp alone.
	 */
	@Id
	private Long time;
	/**
	 * memoryRatio is stored alongside freeMemory and totalMemory, not derived from them here, so
	 * the writer must keep the three in step.
	 */
	private Double memoryRatio;
	/**
	 * The memory amounts are Long, so values beyond the int range fit.
	 */
	private Long freeMemory;
	private Long totalMemory;
	private Double max;
	private Double min;
	private Double average;
	/**
	 * count is boxed and may be null when it has never been set.
	 */
	private Integer count;
	private String server;
	private String targetServerName;

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Double getMemoryRatio() {
		return memoryRatio;
	}

	public void setMemoryRatio(Double memoryRatio) {
		this.memoryRatio = memoryRatio;
	}

	public Long getFreeMemory() {
		return freeMemory;
	}

	public void setFreeMemory(Long freeMemory) {
		this.freeMemory = freeMemory;
	}

	public Long getTotalMemory() {
		return totalMemory;
	}

	public void setTotalMemory(Long totalMemory) {
		this.totalMemory = totalMemory;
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

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getTargetServerName() {
		return targetServerName;
	}

	public void setTargetServerName(String targetServerName) {
		this.targetServerName = targetServerName;
	}
}

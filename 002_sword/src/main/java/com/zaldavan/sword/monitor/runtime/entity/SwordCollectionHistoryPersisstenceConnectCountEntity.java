/*
 * JPA entity for the table sword_collection_history_persisstenceConnectCount, a stored
 * connection-count sample built on AbsPersistObject. Fields carry plain getters and setters only;
 * this class neither computes the ratio nor checks that activeCount stays within maxActive.
 */
package com.zaldavan.sword.monitor.runtime.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;
import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 历史PersisstenceConnectCount采集数据
 */
@Entity
@Table(name = "sword_collection_history_persisstenceConnectCount")
public class SwordCollectionHistoryPersisstenceConnectCountEntity extends AbsPersistObject implements Serializable {
	/**
	 * Fixed at 1L; a change makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key is time alone, so a second sample with the same time, from any server, maps to
	 * the same row.
	 */
	@Id
	private Long time;
	/**
	 * Written by the caller as given; nothing here keeps it in step with activeCount and
	 * maxActive.
	 */
	private Double persisstenceConnectCountRatio;
	private Integer activeCount;
	private Integer maxActive;
	private Integer count;
	private Double average;
	/**
	 * server and targetServerName are separate free strings; no code here relates one to the
	 * other.
	 */
	private String server;
	private Double diff;
	private String targetServerName;

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Double getPersisstenceConnectCountRatio() {
		return persisstenceConnectCountRatio;
	}

	public void setPersisstenceConnectCountRatio(Double persisstenceConnectCountRatio) {
		this.persisstenceConnectCountRatio = persisstenceConnectCountRatio;
	}

	public Integer getActiveCount() {
		return activeCount;
	}

	public void setActiveCount(Integer activeCount) {
		this.activeCount = activeCount;
	}

	public Integer getMaxActive() {
		return maxActive;
	}

	public void setMaxActive(Integer maxActive) {
		this.maxActive = maxActive;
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

	public String getTargetServerName() {
		return targetServerName;
	}

	public void setTargetServerName(String targetServerName) {
		this.targetServerName = targetServerName;
	}
}

/*
 * JPA entity for the table sword_collection_history_httpErrorCount, one stored sample of HTTP
 * error counts built on AbsPersistObject. It holds only fields with plain getters and setters;
 * nothing here computes, checks or links the values, so whoever fills a row must set them
 * consistently.
 */
package com.zaldavan.sword.monitor.runtime.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;
import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 历史HttpErrorCount采集数据
 */
@Entity
@Table(name = "sword_collection_history_httpErrorCount")
public class SwordCollectionHistoryHttpErrorCountEntity extends AbsPersistObject implements Serializable {
	/**
	 * Fixed at 1L; changing it stops earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * time alone is the primary key, so two samples with the same time value map to one row even
	 * when server or targetServerName differ.
	 */
	@Id
	private Long time;
	/**
	 * Stored as given; no code here derives it from errorCount and requestCount, so the three can
	 * disagree.
	 */
	private Double httpErrorCountRatio;
	private Integer errorCount;
	private Integer requestCount;
	private Integer count;
	private Double average;
	private String server;
	private Double diff;
	private String targetServerName;

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Double getHttpErrorCountRatio() {
		return httpErrorCountRatio;
	}

	public void setHttpErrorCountRatio(Double httpErrorCountRatio) {
		this.httpErrorCountRatio = httpErrorCountRatio;
	}

	public Integer getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(Integer errorCount) {
		this.errorCount = errorCount;
	}

	public Integer getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(Integer requestCount) {
		this.requestCount = requestCount;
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

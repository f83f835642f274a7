/*
 * JPA entity for pd_wk_workhour, where each row is one working period given by begin_time and
 * end_time strings. PdWkWorkhour.findAll loads every row.
 */
package com.zaldavan.sword.common.worktime.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * 工作时间段 (pd_wk_workhour)：HH:mm 起止
 */
@Entity
@Table(name="pd_wk_workhour")
@NamedQuery(name="PdWkWorkhour.findAll", query="SELECT p FROM PdWkWorkhour p")
public class PdWkWorkhour extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The id has no generator and must be assigned before persisting.
	 */
	@Id
	private String id;

	/**
	 * Both times are stored as text, so nothing here checks that end comes after begin.
	 * Zero-padded HH:mm values still sort correctly as strings, for example "08:30" < "17:00".
	 */
	@Column(name="begin_time")
	private String beginTime;

	@Column(name="end_time")
	private String endTime;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBeginTime() {
		return this.beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}

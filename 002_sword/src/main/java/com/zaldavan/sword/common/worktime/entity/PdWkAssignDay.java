/*
 * JPA entity for one row of pd_wk_assign_day, holding a date, a time and a weekend marker under an
 * assign_id. The named query PdWkAssignDay.findAll selects every row.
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
 * 指定工作日的一天 (pd_wk_assign_day)
 */
@Entity
@Table(name="pd_wk_assign_day")
@NamedQuery(name="PdWkAssignDay.findAll", query="SELECT p FROM PdWkAssignDay p")
public class PdWkAssignDay extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared for the key, so the caller must assign id before the entity is
	 * persisted.
	 */
	@Id
	private String id;

	@Column(name="assign_id")
	private String assignId;

	/**
	 * The date, time and weekend columns are plain strings, so the mapping accepts any text and
	 * enforces no format or range.
	 */
	@Column(name="day_date")
	private String dayDate;

	@Column(name="day_time")
	private String dayTime;

	@Column(name="day_weekend")
	private String dayWeekend;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAssignId() {
		return this.assignId;
	}

	public void setAssignId(String assignId) {
		this.assignId = assignId;
	}

	public String getDayDate() {
		return this.dayDate;
	}

	public void setDayDate(String dayDate) {
		this.dayDate = dayDate;
	}

	public String getDayTime() {
		return this.dayTime;
	}

	public void setDayTime(String dayTime) {
		this.dayTime = dayTime;
	}

	public String getDayWeekend() {
		return this.dayWeekend;
	}

	public void setDayWeekend(String dayWeekend) {
		this.dayWeekend = dayWeekend;
	}

}

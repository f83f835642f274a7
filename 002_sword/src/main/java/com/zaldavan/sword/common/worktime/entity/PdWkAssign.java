/*
 * JPA entity mapped to table pd_wk_assign, holding one named assignment with its date, time and
 * weekend flag as plain strings; the named query PdWkAssign.findAll loads every row, and no field
 * is parsed or checked here.
 */
package com.zaldavan.sword.common.worktime.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name="pd_wk_assign")
@NamedQuery(name="PdWkAssign.findAll", query="SELECT p FROM PdWkAssign p")
public class PdWkAssign extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	/**
	 * Stored as text, so comparisons on this column are string comparisons.
	 */
	@Column(name="assign_date")
	private String assignDate;

	@Column(name="assign_name")
	private String assignName;

	@Column(name="assign_time")
	private String assignTime;

	@Column(name="assign_weekend")
	private String assignWeekend;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAssignDate() {
		return this.assignDate;
	}

	public void setAssignDate(String assignDate) {
		this.assignDate = assignDate;
	}

	public String getAssignName() {
		return this.assignName;
	}

	public void setAssignName(String assignName) {
		this.assignName = assignName;
	}

	public String getAssignTime() {
		return this.assignTime;
	}

	public void setAssignTime(String assignTime) {
		this.assignTime = assignTime;
	}

	public String getAssignWeekend() {
		return this.assignWeekend;
	}

	public void setAssignWeekend(String assignWeekend) {
		this.assignWeekend = assignWeekend;
	}

}

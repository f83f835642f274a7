/*
 * JPA entity for pd_wk_weekend, where each row names one rest day of the week. PdWkWeekend.findAll
 * loads every row.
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
 * 休息日 (pd_wk_weekend)：weekend 为休息的星期几（1-7）
 */
@Entity
@Table(name="pd_wk_weekend")
@NamedQuery(name="PdWkWeekend.findAll", query="SELECT p FROM PdWkWeekend p")
public class PdWkWeekend extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	private String weekend;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWeekend() {
		return this.weekend;
	}

	public void setWeekend(String weekend) {
		this.weekend = weekend;
	}

}

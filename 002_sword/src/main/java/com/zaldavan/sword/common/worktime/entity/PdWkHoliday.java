/*
 * JPA entity for pd_wk_holiday rows, each pairing a holiday_year with a single string of dates.
 * PdWkHoliday.findAll loads every row.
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
 * 节假日 (pd_wk_holiday)：holidayDate 为逗号分隔的日期
 */
@Entity
@Table(name="pd_wk_holiday")
@NamedQuery(name="PdWkHoliday.findAll", query="SELECT p FROM PdWkHoliday p")
public class PdWkHoliday extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The key has no generator, so the caller must set id before persisting.
	 */
	@Id
	private String id;

	@Column(name="holiday_year")
	private String holidayYear;

	/**
	 * The dates stay one unsplit string, so readers must split it on commas and writers must join
	 * the dates with commas.
	 */
	@Column(name="holiday_date")
	private String holidayDate;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHolidayYear() {
		return this.holidayYear;
	}

	public void setHolidayYear(String holidayYear) {
		this.holidayYear = holidayYear;
	}

	public String getHolidayDate() {
		return this.holidayDate;
	}

	public void setHolidayDate(String holidayDate) {
		this.holidayDate = holidayDate;
	}

}

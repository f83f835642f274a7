/*
 * JPA entity for table pd_wk_holiday_day, linking one calendar date to a holiday id; Config
 * indexes these rows by dayDate so that Manager can mark that date as a rest day.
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
@Table(name="pd_wk_holiday_day")
@NamedQuery(name="PdWkHolidayDay.findAll", query="SELECT p FROM PdWkHolidayDay p")
public class PdWkHolidayDay extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	/**
	 * Manager looks this up with LocalDate.toString(), so only values in yyyy-MM-dd form ever
	 * match.
	 */
	@Column(name="day_date")
	private String dayDate;

	@Column(name="holiday_id")
	private String holidayId;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDayDate() {
		return this.dayDate;
	}

	public void setDayDate(String dayDate) {
		this.dayDate = dayDate;
	}

	public String getHolidayId() {
		return this.holidayId;
	}

	public void setHolidayId(String holidayId) {
		this.holidayId = holidayId;
	}

}

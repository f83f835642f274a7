/*
 * Models one calendar day as a work flag plus a list of work periods kept sorted by start time.
 * Manager fills the periods and the optional start and end clipping times, then calls exec, which
 * trims the periods to those bounds and sums their lengths in seconds.
 */
package com.zaldavan.sword.common.worktime.exec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class Day {
	// 日期
	private LocalDate date;

	// 默认为工作日
	private boolean workDay = true;

	// 默认时间段
	private List<Time> workTime = new ArrayList<Time>();

	// 开始时间
	private LocalTime start;

	// 结束时间
	private LocalTime end;


	/**
	 * A rest day returns 0 without clipping; clipping changes the stored Time objects in place.
	 */
	public int exec() {
		int result = 0;
		if (this.workDay == true) {
			resetStart();
			resetEnd();
			for (Time time : workTime) {
				result += time.exec();
			}
		}
		return result;
	}

	/**
	 * 根据start重置默认时间段
	 */
	public void resetStart() {
		if (this.start == null || this.workTime == null || this.workTime.size() <= 0) {
			return;
		}
		Time time;
		int len = this.workTime.size();
		for (int i = 0; i < len; i++) {
			time = this.workTime.get(i);
			// Both tests together mean start is strictly after the period's start; for periods
			// 09:00-12:00 and 13:00-18:00 with start 14:00, the first is removed and the second
			// begins at 14:00.
			if(!this.start.isBefore(time.getStartTime()) &&
				this.start.isAfter(time.getStartTime())) {
				if (this.start.isBefore(time.getEndTime())){
					time.setStartTime(start);
					break;
				} else {
					// Stepping i back re-examines the same index, which now holds the next period;
					// a start equal to a period's end also removes it.
					this.workTime.remove(i);
					len--;
					i--;
				}
			}
		}
	}

	/**
	 * 根据end重置默认时间段
	 */
	public void resetEnd() {
		if (this.end == null || this.workTime == null || this.workTime.size() <= 0) {
			return;
		}
		Time time;
		int len = this.workTime.size();
		// Walks backwards so a removal never shifts the periods still to be checked; end 10:00 on
		// the same periods drops 13:00-18:00 and cuts 09:00-12:00 to 09:00-10:00.
		for (int i = len - 1; i >= 0; i--) {
			time = this.workTime.get(i);
			if(!this.end.isAfter(time.getEndTime()) &&
				this.end.isBefore(time.getEndTime())) {
				if (this.end.isAfter(time.getStartTime())){
					time.setEndTime(end);
					break;
				} else {
					this.workTime.remove(i);
				}
			}
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(new StringBuilder().append("今天是").append(this.date.toString()).toString());
		sb.append(this.workDay ? "是工作日" : "是休息日");
		if (this.workTime != null) {
			for (Time time : this.workTime) {
				sb.append(time.toString());
			}
		}
		if (this.start != null) {
			sb.append(new StringBuilder().append("开始时间").append(this.start.toString()).toString());
		}
		if (this.end != null) {
			sb.append(new StringBuilder().append("结束时间").append(this.end.toString()).toString());
		}
		return sb.toString();
	}

	public Day() {}

	public  Day(LocalDate date, boolean workDay) {
		this.date = date;
		this.workDay = workDay;
	}

	public Day addTime(Time t) {
		if (this.workTime == null) {
			this.workTime = new ArrayList<Time>();
		}
		this.workTime.add(t);
		// Re-sorting on every add keeps the ascending order that resetStart and resetEnd rely on;
		// setWorkTime does not sort.
		sortTime();
		return this;
	}

	public void sortTime() {
		if (this.workTime != null) {
			Collections.sort(this.workTime);
		}
	}

	public LocalDate getDate() {
		return this.date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	public boolean getWorkDay() {
		return this.workDay;
	}

	public void setWorkDay(boolean workDay) {
		this.workDay = workDay;
	}

	public List<Time> getWorkTime() {
		return this.workTime;
	}

	public void setWorkTime(List<Time> workTime) {
		this.workTime = workTime;
	}

	public LocalTime getStart() {
		return start;
	}

	public void setStart(LocalTime start) {
		this.start = start;
	}

	public LocalTime getEnd() {
		return end;
	}

	public void setEnd(LocalTime end) {
		this.end = end;
	}

}

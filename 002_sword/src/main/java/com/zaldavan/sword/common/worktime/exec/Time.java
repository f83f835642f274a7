/*
 * Represents one work period within a day as start and end local times; exec measures it in
 * seconds, and ordering by start time lets Day keep its periods sorted.
 */
package com.zaldavan.sword.common.worktime.exec;

import org.joda.time.LocalTime;
import org.joda.time.Seconds;

public class Time implements Comparable<Time>{
	// 开始时间
	private LocalTime startTime;

	// 结束时间
	private LocalTime endTime;

	public Time() {}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(new StringBuilder().append("时间从").
				append(this.startTime.toString()).append("到")
					.append(this.endTime.toString()).toString());
		return sb.toString();
	}

	@Override
	public int compareTo(Time o) {
		// Compares start times only, so two periods with the same start rank equal whatever their
		// ends.
		return this.startTime.compareTo(o.startTime);
	}

	public Time(LocalTime startTime, LocalTime endDate) {
		this.startTime = startTime;
		this.endTime = endDate;
	}

	public int exec() {
		// Signed: 09:00-12:00 gives 10800, and a period whose end is before its start gives a
		// negative count.
		Seconds seconds = Seconds.secondsBetween(this.startTime, this.endTime);
		return seconds.getSeconds();
	}

	public boolean contain(LocalTime time) {
		if (this.startTime.isBefore(time) && this.endTime.isAfter(time)) {
			return true;
		}
		return false;
	}

	public LocalTime getStartTime() {
		return this.startTime;
	}

	public void setStartTime(LocalTime startTime) {
		this.startTime = startTime;
	}

	public LocalTime getEndTime() {
		return this.endTime;
	}

	public void setEndTime(LocalTime endTime) {
		this.endTime = endTime;
	}

}

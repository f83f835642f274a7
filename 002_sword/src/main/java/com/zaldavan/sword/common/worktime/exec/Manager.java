/*
 * Computes the working seconds between two moments: it lists each calendar date from start to end
 * inclusive, loads the rules for those dates into a Config, turns each date into a Day with its
 * work flag and periods, clips the first and last day to the exact times, and sums each Day's exec
 * result. If the end date falls before the start date, the date list is empty and the result is 0.
 */
package com.zaldavan.sword.common.worktime.exec;

import com.zaldavan.sword.common.worktime.entity.PdWkAssignDay;
import com.zaldavan.sword.common.worktime.entity.PdWkWorkhour;
import com.zaldavan.sword.utils.SwordStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class Manager {

	public static int manage(long start,long end) {
		// Joda reads the millisecond instants in the default time zone.
		LocalDateTime startDateTime = new LocalDateTime(start);
		LocalDateTime endDateTime = new LocalDateTime(end);
		return manage(startDateTime,endDateTime);
	}

	public static int manage(LocalDateTime start,LocalDateTime end) {
		List<LocalDate> dateList = getDateList(start.toLocalDate(),end.toLocalDate());
		Config config = new Config(getDateStrList(dateList),start,end);
		List<Day> dayList = getDayList(dateList,config);
		System.out.println(dayList);
		int result = getExecResult(dayList);
		return result;
	}

	/**
	 * 根据配置信息生成List<Day>
	 * @param dateList 日期列表
	 * @param config 配置信息
	 */
	private static List<Day> getDayList(List<LocalDate> dateList,Config config) {
		List<Day> result = new ArrayList<Day>();
		if (dateList == null || dateList.size() <= 0 ) {
			return result;
		}
		for (LocalDate localDate : dateList) {
			Day day = new Day();
			day.setDate(localDate);
			String dateStr = localDate.toString();
			// 先判断调休日
			if (config.assignMap.containsKey(dateStr)) {
				PdWkAssignDay assignDay = config.assignMap.get(dateStr);
				// Exchange days take precedence over holidays and weekends; the day is a workday
				// only when the flag equals "n" exactly, so any other value, null included, makes
				// it a rest day.
				day.setWorkDay("n".equals(assignDay.getDayWeekend()));
				if (day.getWorkDay() == true) {
					String dayTime = assignDay.getDayTime();
					if (!SwordStringUtils.isEmpty(dayTime)) {
						// dayTime is a comma-separated list of start-end pairs, so
						// "09:00-12:00,13:00-18:00" yields two periods; a piece without a dash
						// throws ArrayIndexOutOfBoundsException.
						String[] timeList = dayTime.split(",");
						for (String timeStr : timeList) {
							String startTime = timeStr.split("-")[0];
							String endTime = timeStr.split("-")[1];
							Time time = new Time(LocalTime.parse(startTime), LocalTime.parse(endTime));
							day.addTime(time);
						}
					} else {
						for (PdWkWorkhour hour : config.workHourList) {
							Time time = new Time(LocalTime.parse(hour.getBeginTime()), LocalTime.parse(hour.getEndTime()));
							day.addTime(time);
						}
					}
				}
			} else if (config.holidayMap.containsKey(dateStr)) {
				// 判断节假日
				day.setWorkDay(false);
			} else {
				// 判断周末
				String weekDay = String.valueOf(localDate.getDayOfWeek());
				// With no weekend configured, the day keeps Day's default of workday; otherwise
				// Sunday (7) becomes a rest day when weekend contains "7".
				if (!SwordStringUtils.isEmpty(config.weekend)){
					if (config.weekend.indexOf(weekDay) > -1) {
						day.setWorkDay(false);
					} else {
						day.setWorkDay(true);
					}
				}
				if (day.getWorkDay() == true) {
					for (PdWkWorkhour hour : config.workHourList) {
						Time time = new Time(LocalTime.parse(hour.getBeginTime()), LocalTime.parse(hour.getEndTime()));
						day.addTime(time);
					}
				}
			}

			// When start and end share a date, that single Day receives both clipping times.
			if (dateStr.equals(config.start.toLocalDate().toString())) {
				LocalTime startTime = new LocalTime(config.start.toLocalTime());
				day.setStart(startTime);
			}
			if (localDate.toString().equals(config.end.toLocalDate().toString())) {
				LocalTime endTime = new LocalTime(config.end.toLocalTime());
				day.setEnd(endTime);
			}
			result.add(day);
		}
		return result;
	}

	/**
	 * 将日期列表转换为字符串列表
	 * @param dateList 日期列表
	 */
	private static List<String> getDateStrList (List<LocalDate> dateList) {
		List<String> result = new ArrayList<String>();
		for (LocalDate date : dateList) {
			result.add(date.toString());
		}
		return result;
	}

	/**
	 * 获取从开始日期到结束日期（含）之间的所有日期
	 * @param start 开始日期
	 * @param end 结束日期
	 */
	private static List<LocalDate> getDateList(LocalDate start,LocalDate end) {
		Days days = Days.daysBetween(start, end);
		int d = days.getDays();
		List<LocalDate> list = new ArrayList<LocalDate>();
		// Inclusive at both ends: a span of two days gives three dates, and a same-day range gives
		// one.
		for(int i = 0; i <= d; i++) {
			list.add(start.plusDays(i));
		}
		return list;
	}

	private static int getExecResult(List<Day> dayList) {
		int result = 0;
		if (dayList == null || dayList.size() <= 0) {
			return result;
		}
		for (Day day : dayList) {
			result += day.exec();
		}
		return result;
	}
}

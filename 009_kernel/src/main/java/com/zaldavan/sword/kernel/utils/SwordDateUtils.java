/*
 * Parses and formats dates with java.text.SimpleDateFormat. A pattern is chosen either by its
 * index in DATE_FORMATS or, for parseDate(String), by trying every pattern in index order until
 * one consumes the whole input. A new formatter is made on each call, so no formatter is shared
 * between threads. getSystemCurrentTime adds the time manager's offset, when one is registered, to
 * the local clock.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具，日期格式按序号选取（见DATE_FORMATS）
 */
public class SwordDateUtils {

	/**
	 * 日期格式，数组下标即格式序号
	 */
	private static final String[] DATE_FORMATS = { //
			"yyyy-MM-dd HH:mm:ss", // 0
			"yyyy-MM-dd HH:mm", // 1
			"yyyy-MM-dd HH:mm:ss.SSS", // 2
			"yyyy-MM-dd", // 3
			"yyyy-MM", // 4
			"yyyy", // 5
			"HH:mm:ss", // 6
			"HH:mm", // 7
			"yyyy/MM/dd HH:mm:ss", // 8
			"yyyyMMddHHmmss", // 9
			"yyyyMMdd", // 10
			"yyyyMM", // 11
			"HHmmss", // 12
			"yyyyMMddHHmmssSSS", // 13
			"yyyy年MM月dd日", // 14
			"yyyy年MM月dd日 HH时mm分ss秒" // 15
	};

	/**
	 * 按序号对应的格式解析日期字符串
	 */
	public static Date parseDate(String date, int formatIndex) throws SwordBaseCheckedException {
		try {
			// An index outside 0–15 throws ArrayIndexOutOfBoundsException. parse(String) stops at
			// the first character it cannot parse, so text trailing a match is ignored here.
			return new SimpleDateFormat(DATE_FORMATS[formatIndex]).parse(date);
		} catch (ParseException ex) {
			throw new SwordBaseCheckedException("日期" + date + "不符合格式" + DATE_FORMATS[formatIndex], ex);
		}
	}

	/**
	 * 解析日期字符串，依次尝试各序号的格式，取第一个能完整解析的
	 */
	public static Calendar parseDate(String date) throws SwordBaseCheckedException {
		for (String format : DATE_FORMATS) {
			// A pattern made only of letters (indexes 5 and 9–13) is skipped when the input is
			// longer than the pattern, because a numeric field could take the surplus digits:
			// without this check, "yyyy" would read "20240229" as year 20240229, and the input now
			// reaches "yyyyMMdd" instead.
			if (format.matches("[a-zA-Z]+") && date.length() > format.length()) {
				continue;
			}
			ParsePosition pos = new ParsePosition(0);
			Date d = new SimpleDateFormat(format).parse(date, pos);
			// Partial matches are rejected: "2024-02-29 13:45:07.123" stops at '.' under index 0,
			// so index 2 takes it.
			if (d != null && pos.getIndex() == date.length()) {
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				return c;
			}
		}
		throw new SwordBaseCheckedException("无法识别的日期格式:" + date);
	}

	/**
	 * 系统当前时间，含时间管理器（SwordTimeManager）设置的模拟时间偏移
	 */
	public static Calendar getSystemCurrentTime() {
		Calendar c = Calendar.getInstance();
		// With no time manager, the plain clock value is returned.
		if (SwordComponentRef.timeManager != null) {
			c.setTimeInMillis(c.getTimeInMillis() + SwordComponentRef.timeManager.getCurrentTimeDifference());
		}
		return c;
	}

	public static String toDateStrByFormatIndex(Calendar c, int formatIndex) {
		return toDateStrByFormat(c, DATE_FORMATS[formatIndex]);
	}

	/**
	 * 按序号对应的格式输出日期，date为null时返回null
	 */
	public static String toDateStrByFormatIndex(Date date, int formatIndex) {
		return date == null ? null : new SimpleDateFormat(DATE_FORMATS[formatIndex]).format(date);
	}

	public static String toDateStrByFormat(Calendar c, String format) {
		return new SimpleDateFormat(format).format(c.getTime());
	}

	public static String toDateTimeStr(int formatIndex, Calendar c) {
		return toDateStrByFormatIndex(c, formatIndex);
	}

	public static Date convertCalendarToDate(Calendar c) {
		return c.getTime();
	}
}

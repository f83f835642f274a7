/*
 * Converts between text, epoch milliseconds, Date, Calendar, java.sql.Date and Timestamp. All
 * formatting goes through parseString(long, DateFormat), which builds a new SimpleDateFormat per
 * call in the JVM default time zone. Parsing text goes through parseDate(String), which the
 * Calendar, java.sql.Date, Timestamp and millisecond variants reuse. The first three return null
 * when parseDate does, but parseMillisecond does not.
 */
package com.zaldavan.sword.utils;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类：日期与字符串、毫秒数之间的转换
 */
public class SwordDateUtils {
	/**
	 * 日期格式，解析字符串时按此顺序依次尝试
	 */
	public enum DateFormat {
		/**
		 * parseDate tries these in declaration order. It accepts a pattern only when that pattern
		 * consumes the whole text, so text without .SSS falls through to the second pattern.
		 */
		YMDHMS_WITH_MS_HYPHEN("yyyy-MM-dd HH:mm:ss.SSS"), YMDHMS_HYPHEN("yyyy-MM-dd HH:mm:ss"), YMD_HYPHEN("yyyy-MM-dd");

		public final String pattern;

		DateFormat(String pattern) {
			this.pattern = pattern;
		}
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDateStr() {
		// Formats the current instant with the second-precision pattern.
		return parseString(System.currentTimeMillis());
	}

	public static Timestamp getCurrentTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * 毫秒数转为yyyy-MM-dd HH:mm:ss格式的字符串
	 */
	public static String parseString(long time) {
		return parseString(time, DateFormat.YMDHMS_HYPHEN);
	}

	public static String parseString(long time, DateFormat format) {
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared
		// between callers or threads.
		return new SimpleDateFormat(format.pattern).format(new Date(time));
	}

	public static String parseString(Date date, DateFormat format) {
		return parseString(date.getTime(), format);
	}

	public static String parseString(Calendar calendar, DateFormat format) {
		return parseString(calendar.getTimeInMillis(), format);
	}

	/**
	 * 按DateFormat的格式依次解析整个字符串，都不匹配（或为null）时返回null
	 */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		for (DateFormat format : DateFormat.values()) {
			SimpleDateFormat sdf = new SimpleDateFormat(format.pattern);
			// Non-lenient parsing makes out-of-range fields such as month 13 fail instead of
			// rolling over into the next year.
			sdf.setLenient(false);
			// Using ParsePosition avoids ParseException: a failed parse returns null, and the
			// position reports how far parsing got.
			ParsePosition position = new ParsePosition(0);
			Date date = sdf.parse(text, position);
			// Reaching the end of the text is required, so trailing characters are refused. A date
			// followed by "x" parses under the date-only pattern but stops one char short, so it
			// is rejected.
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

	public static Date parseDate(Date date) {
		// Returns a new Date, so later changes to the result leave the argument untouched.
		return new Date(date.getTime());
	}

	public static Date parseDate(Calendar calendar) {
		return calendar.getTime();
	}

	public static Date parseDate(long time) {
		return new Date(time);
	}

	/**
	 * 字符串解析为Calendar，解析不了时返回null
	 */
	public static Calendar parseCalendar(String text) {
		Date date = parseDate(text);
		if (date == null) {
			return null;
		}
		// Only the instant comes from the parsed date; the zone and locale are the JVM defaults.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * 字符串解析为java.sql.Date，解析不了时返回null
	 */
	public static java.sql.Date parseSqlDate(String text) {
		Date date = parseDate(text);
		// The java.sql.Date keeps the full milliseconds, including the time of day.
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	public static java.sql.Date parseSqlDate(Date date) {
		return new java.sql.Date(date.getTime());
	}

	public static java.sql.Date parseSqlDate(Calendar calendar) {
		return new java.sql.Date(calendar.getTimeInMillis());
	}

	public static java.sql.Date parseSqlDate(long time) {
		return new java.sql.Date(time);
	}

	/**
	 * 字符串解析为Timestamp，解析不了时返回null
	 */
	public static Timestamp parseTimestamp(String text) {
		Date date = parseDate(text);
		return date == null ? null : new Timestamp(date.getTime());
	}

	public static Timestamp parseTimestamp(Date date) {
		return new Timestamp(date.getTime());
	}

	public static Timestamp parseTimestamp(Calendar calendar) {
		return new Timestamp(calendar.getTimeInMillis());
	}

	public static Timestamp parseTimestamp(long time) {
		return new Timestamp(time);
	}

	/**
	 * 字符串解析为毫秒数
	 */
	public static long parseMillisecond(String text) {
		// Unparseable or null text throws NullPointerException here, since parseDate returns null.
		return parseDate(text).getTime();
	}
}

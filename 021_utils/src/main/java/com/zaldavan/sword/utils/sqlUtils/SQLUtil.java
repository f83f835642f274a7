/*
 * Builds a SQL fragment limiting a column to string literals. The values are split into groups of
 * groupSize, each group becomes one IN list, and the groups are joined by OR. The List and
 * default-size overloads all end in the array form, which uses groups of 1000.
 */
package com.zaldavan.sword.utils.sqlUtils;

import java.util.List;

/**
 * SQL拼接工具类
 */
public class SQLUtil {
	/**
	 * 生成 " AND (col IN ('a','b'))" 条件，每组最多1000个值
	 */
	public static String in(String column, String[] values) {
		return in(column, values, 1000);
	}

	public static String in(String column, List<String> values) {
		return in(column, values, 1000);
	}

	public static String in(String column, List<String> values, int groupSize) {
		return in(column, values == null ? null : values.toArray(new String[0]), groupSize);
	}

	/**
	 * 生成IN条件，值作为字符串常量写入（单引号加倍转义），每groupSize个值一组，组之间用OR连接，
	 * 如 " AND (col IN ('a','b') OR col IN ('c')) "；没有值时生成恒假条件 " AND 1=2 "
	 */
	public static String in(String column, String[] values, int groupSize) {
		if (values == null || values.length == 0) {
			return " AND 1=2 ";
		}
		StringBuilder sb = new StringBuilder(" AND (");
		for (int i = 0; i < values.length; i++) {
			// With groupSize 2 and the values a, b, c: i=0 opens "col IN (", i=1 adds a comma, and
			// i=2 closes with ") OR " and opens the next group. A groupSize of 0 throws
			// ArithmeticException here.
			if (i % groupSize == 0) {
				if (i > 0) {
					sb.append(") OR ");
				}
				sb.append(column).append(" IN (");
			} else {
				sb.append(",");
			}
			sb.append("'").append(values[i].replace("'", "''")).append("'");
		}
		return sb.append(")) ").toString();
	}
}

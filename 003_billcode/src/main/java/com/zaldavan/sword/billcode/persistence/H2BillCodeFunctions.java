/*
 * Implements the bill-number functions as static Java methods that H2 calls through SQL aliases,
 * with each number stored in the table that the bill's SWORD_BILLRULE row names in CCB. getLxDjh
 * gives strictly consecutive numbers: it first reclaims the smallest returned number (SYBZ='N'),
 * otherwise it appends MAX+1. getFlxDjh and getDjh reserve a whole block through nextRange, which
 * raises DQXH of the one (YDM,DJBS) row. Both of those return a one-row SimpleResultSet built by
 * result, because H2 hands output parameters back as result columns. When H2 only compiles the
 * alias (column-list URL), they return the columns with no row and allocate nothing.
 */
package com.zaldavan.sword.billcode.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * 单据号数据库函数GETLXDJH、GETFLXDJH、GETDJH在H2(Oracle模式)上的实现，由billcode-h2.sql以CREATE ALIAS注册。<br>
 * 序号存放在单据规则CCB字段指定的存储表中：连续单据每个序号一行(SYBZ='N'表示已回退、可再次使用)，
 * 非连续单据每个(YDM,DJBS)一行，DQXH为已分配的最大序号。<br>
 * H2只以调用结果的列返回输出参数，故带输出参数的函数返回一行，第i列即第i个参数的值。
 */
public final class H2BillCodeFunctions {

	/** H2编译时取结果列信息所用连接的URL */
	private static final String COLUMN_LIST = "jdbc:columnlist:connection";

	/**
	 * {? = call GETLXDJH(ydm,djbs,xgry)}：取严格连续的下一个序号，优先使用已回退的最小序号
	 */
	public static long getLxDjh(Connection conn, String ydm, String djbs, String xgry) throws SQLException {
		// The table name comes from the rule row and is spliced into the SQL text, because a table
		// name cannot be bound as a parameter.
		String ccb = (String) rule(conn, djbs)[0];
		Long xh;
		// The UPDATE checks SYBZ='N' again, so a number that another caller claimed between this
		// SELECT and the UPDATE changes 0 rows and the loop tries the next smallest. With
		// reclaimed numbers 3 and 5, the first caller gets 3; the MIN query then returns null and
		// the loop ends.
		while ((xh = queryLong(conn, "SELECT MIN(DQXH) FROM " + ccb + " WHERE YDM=? AND DJBS=? AND SYBZ='N'", ydm, djbs)) != null) {
			try (PreparedStatement ps = prepare(conn, "UPDATE " + ccb + " SET SYBZ='Y',XGR_DM=?,XGRQ=SYSDATE WHERE YDM=? AND DJBS=? AND DQXH=? AND SYBZ='N'", xgry, ydm, djbs, xh)) {
				if (ps.executeUpdate() > 0) {
					return xh;
				}
			}
		}
		// Nothing to reclaim: NVL makes an empty table start at 1, and a stored maximum of 41
		// gives 42, which is inserted already marked in use.
		xh = queryLong(conn, "SELECT NVL(MAX(DQXH),0)+1 FROM " + ccb + " WHERE YDM=? AND DJBS=?", ydm, djbs);
		update(conn, "INSERT INTO " + ccb + " (YDM,DJBS,DQXH,XGR_DM,XGRQ,SYBZ) VALUES (?,?,?,?,SYSDATE,'Y')", ydm, djbs, xh, xgry);
		return xh;
	}

	/**
	 * {? = call GETFLXDJH(ydm,djbs,xgry,cache,?)}：分配cache个非连续序号(cache小于等于0时取规则的CACHE)，返回下限值，第6列为上限值
	 */
	public static ResultSet getFlxDjh(Connection conn, String ydm, String djbs, String xgry, long cache, Long max) throws SQLException {
		SimpleResultSet rs = result(true);
		// Skips allocation when H2 asks only for the result columns, since otherwise merely
		// compiling the call would use up numbers.
		if (!COLUMN_LIST.equals(conn.getMetaData().getURL())) {
			long[] range = nextRange(conn, ydm, djbs, xgry, cache);
			// The row's values follow the parameter order MIN, ydm, djbs, xgry, cache, MAX; the
			// incoming max argument is ignored and range[1] fills that column.
			rs.addRow(range[0], ydm, djbs, xgry, cache, range[1]);
		}
		return rs;
	}

	/**
	 * {? = call GETDJH(ydm,djbs,xgry,?)}：按规则的CACHE分配非连续序号，返回下限值，第5列为上限值
	 */
	public static ResultSet getDjh(Connection conn, String ydm, String djbs, String xgry, Long max) throws SQLException {
		SimpleResultSet rs = result(false);
		if (!COLUMN_LIST.equals(conn.getMetaData().getURL())) {
			long[] range = nextRange(conn, ydm, djbs, xgry, 0);
			rs.addRow(range[0], ydm, djbs, xgry, range[1]);
		}
		return rs;
	}

	/**
	 * CACHE is added only for GETFLXDJH, so MAX lands in column 6 there and in column 5 for
	 * GETDJH, matching each call's output parameter position.
	 */
	private static SimpleResultSet result(boolean withCache) {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("MIN", Types.BIGINT, 20, 0);
		rs.addColumn("YDM", Types.VARCHAR, 50, 0);
		rs.addColumn("DJBS", Types.VARCHAR, 50, 0);
		rs.addColumn("XGRY", Types.VARCHAR, 50, 0);
		if (withCache) {
			rs.addColumn("CACHE", Types.BIGINT, 20, 0);
		}
		rs.addColumn("MAX", Types.BIGINT, 20, 0);
		return rs;
	}

	/** 将存储表中(YDM,DJBS)的DQXH增加cache，返回{下限值,上限值} */
	private static long[] nextRange(Connection conn, String ydm, String djbs, String xgry, long cache) throws SQLException {
		Object[] rule = rule(conn, djbs);
		String ccb = (String) rule[0];
		// GETDJH always passes 0 here, so it always takes the rule's CACHE; GETFLXDJH can ask for
		// its own block size.
		if (cache <= 0) {
			cache = ((Number) rule[1]).longValue();
		}
		// FOR UPDATE locks the row, so concurrent callers in separate transactions take turns
		// instead of reading the same DQXH.
		Long dqxh = queryLong(conn, "SELECT DQXH FROM " + ccb + " WHERE YDM=? AND DJBS=? FOR UPDATE", ydm, djbs);
		// First use of this (YDM,DJBS): the row is created already holding cache, so the first
		// block is 1..cache.
		if (dqxh == null) {
			dqxh = 0L;
			update(conn, "INSERT INTO " + ccb + " (YDM,DJBS,DQXH,XGR_DM,XGRQ,SYBZ) VALUES (?,?,?,?,SYSDATE,'Y')", ydm, djbs, cache, xgry);
		} else {
			update(conn, "UPDATE " + ccb + " SET DQXH=?,XGR_DM=?,XGRQ=SYSDATE WHERE YDM=? AND DJBS=?", dqxh + cache, xgry, ydm, djbs);
		}
		// Example: DQXH 40 and cache 20 store 60 and return {41,60}.
		return new long[] { dqxh + 1, dqxh + cache };
	}

	/** 单据规则的{CCB,CACHE} */
	private static Object[] rule(Connection conn, String djbs) throws SQLException {
		// Every entry point calls this first; a bill id with no rule fails with an SQLException
		// before any table is touched.
		try (PreparedStatement ps = conn.prepareStatement("SELECT CCB,CACHE FROM SWORD_BILLRULE WHERE DJBS=?")) {
			ps.setString(1, djbs);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("单据号" + djbs + "的规则不存在");
				}
				return new Object[] { rs.getString(1), rs.getObject(2) };
			}
		}
	}

	private static Long queryLong(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
			// Returns null both for no row and for an SQL NULL, such as MIN over no rows; that
			// null is what ends getLxDjh's reclaim loop.
			return rs.next() && rs.getObject(1) != null ? rs.getLong(1) : null;
		}
	}

	private static void update(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(conn, sql, params)) {
			ps.executeUpdate();
		}
	}

	/**
	 * Binds the arguments to placeholders 1..n in the order given, so each caller must list them
	 * in the order the SQL uses.
	 */
	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}

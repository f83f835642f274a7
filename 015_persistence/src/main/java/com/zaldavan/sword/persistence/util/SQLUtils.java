/*
 * Builds parameterized INSERT, UPDATE and DELETE statements for a persistent object. Each bound
 * value is added to the caller's SQLParam in the same order as its ? placeholder. A caller writing
 * a run of objects can pass back the previous statement and state so identical text is reused.
 * Values are still added for every object, so only the SQL text is shared. addParam and getSqlType
 * decide how each value is bound, and a null value carries a JDBC type.
 */
package com.zaldavan.sword.persistence.util;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;

import java.sql.Types;
import java.util.BitSet;

/**
 * 按PO生成增、删、改SQL语句：表名为PO的表名，列名为数据元名称，值作为参数加入SQLParam
 */
public final class SQLUtils {

	private SQLUtils() {
	}

	/**
	 * 生成插入语句，只插入新增状态中记录的字段
	 * 
	 * @param parameter 加入各字段的值
	 * @param preInsertState 上一PO的新增状态，与本PO相同时沿用上一语句
	 * @param preSql 上一PO的插入语句
	 */
	public static String getInsertSQL(IPersistObject po, SQLParam parameter, BitSet preInsertState, String preSql)
			throws SwordBaseCheckedException {
		// Mode 0 runs the PO's insert-time null check before any value is added, so a rejected PO
		// leaves parameter unchanged.
		po.checkNotNull((byte) 0);
		BaseDataElement<?>[] fields = po.fields();
		BitSet state = po.getInsertState();
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		// Walks only the set bits in ascending field index, so columns, placeholders and
		// parameters all follow the field array; e.g. DemoPO with bits {0,1} gives columns
		// DEMO_ID,DEMO_NAME and two parameters.
		for (int i = state.nextSetBit(0); i >= 0; i = state.nextSetBit(i + 1)) {
			columns.append(fields[i].getDeName()).append(',');
			values.append("?,");
			addParam(parameter, fields[i]);
		}
		String head = "INSERT INTO " + po.getTableName() + " (";
		// Reuse needs an equal bit set and a previous statement for the same table; head ends with
		// " (" so a table whose name merely starts with this one does not match. The parameters
		// were already added above either way.
		if (preSql != null && state.equals(preInsertState) && preSql.startsWith(head)) {
			return preSql;
		}
		// Drops the trailing comma from both lists; this needs at least one set bit, since with an
		// empty state setLength(-1) throws.
		columns.setLength(columns.length() - 1);
		values.setLength(values.length() - 1);
		return head + columns + ") VALUES (" + values + ")";
	}

	/**
	 * 生成修改语句，只修改修改状态中记录的字段；条件为sqlWhereExpr，未给出时按主键修改
	 * 
	 * @param sqlWhereExpr where条件子句，其参数由调用方加入
	 * @param preUpdateState 上一PO的修改状态，与本PO相同时沿用上一语句
	 * @param preSql 上一PO的修改语句
	 */
	public static String getUpdateSQL(IPersistObject po, String sqlWhereExpr, SQLParam parameter, BitSet preUpdateState, String preSql)
			throws SwordBaseCheckedException {
		// Mode 1 is the update-time null check; DemoPO, for instance, rejects a null only in a
		// required field whose update bit is set.
		po.checkNotNull((byte) 1);
		BaseDataElement<?>[] fields = po.fields();
		BitSet state = po.getUpdateState();
		String head = "UPDATE " + po.getTableName() + " SET ";
		StringBuilder sql = new StringBuilder(head);
		// SET values are added before any key values, matching the placeholder order in the
		// finished statement.
		for (int i = state.nextSetBit(0); i >= 0; i = state.nextSetBit(i + 1)) {
			sql.append(fields[i].getDeName()).append(" = ?,");
			addParam(parameter, fields[i]);
		}
		sql.setLength(sql.length() - 1);
		// A caller-supplied condition replaces the key condition entirely, and its parameters must
		// be added by the caller after this returns so they follow the SET values.
		sql.append(" WHERE ").append(sqlWhereExpr != null ? sqlWhereExpr : getPKCondition(po));
		// Key values are bound in getPrimaryKey order, the same order getPKCondition used for the
		// placeholders; a null key aborts after the SET values are already in parameter.
		if (sqlWhereExpr == null) {
			for (BaseDataElement<?> de : po.getPrimaryKey()) {
				if (de.value == null)
					throw new SwordBaseCheckedException("修改要求主键列" + po.getTableName() + "." + de.getDeName() + "值不能为空");
				parameter.addParam((Object) de.value);
			}
		}
		// All parameters are added before this check, so the returned text may be an earlier
		// statement while the values belong to this PO; head fixes the table and the equal bit set
		// fixes the SET columns.
		if (preSql != null && state.equals(preUpdateState) && preSql.startsWith(head)) {
			return preSql;
		}
		return sql.toString();
	}

	/**
	 * 生成按主键删除的语句，主键值由调用方加入参数
	 * 
	 * @param preTableName 上一PO的表名，与本PO相同时沿用上一语句
	 * @param preSql 上一PO的删除语句
	 */
	public static String getDeleteByPKSQL(IPersistObject po, String preTableName, String preSql) {
		// No parameters are added here; the caller binds the key values. A null preTableName never
		// matches, so a new statement is built.
		if (preSql != null && po.getTableName().equals(preTableName)) {
			return preSql;
		}
		return "DELETE FROM " + po.getTableName() + " WHERE " + getPKCondition(po);
	}

	/**
	 * Joins one "column = ?" per key element with AND, e.g. keys A and B give "A = ? AND B = ?";
	 * an empty key array gives an empty string.
	 */
	private static String getPKCondition(IPersistObject po) {
		StringBuilder condition = new StringBuilder();
		for (BaseDataElement<?> de : po.getPrimaryKey()) {
			condition.append(condition.length() == 0 ? "" : " AND ").append(de.getDeName()).append(" = ?");
		}
		return condition.toString();
	}

	/**
	 * 加入字段的值，空值按数据元类型对应的SQL类型加入
	 */
	private static void addParam(SQLParam parameter, BaseDataElement<?> de) throws SwordBaseCheckedException {
		// A null is bound with a JDBC type so the driver knows the column type; BLOB and CLOB
		// values are cast to byte[] or String, so any other value type fails with
		// ClassCastException.
		if (de.value == null) {
			parameter.addNullParam(getSqlType(de));
		} else if (de.getDataElementType() == BaseDataElement.DataElemetType.BLOB) {
			parameter.addBlobParam((byte[]) de.value);
		} else if (de.getDataElementType() == BaseDataElement.DataElemetType.CLOB) {
			parameter.addClobParam((String) de.value);
		} else {
			parameter.addParam((Object) de.value);
		}
	}

	/**
	 * The type is used only for binding nulls; DATE maps to TIMESTAMP, which carries a time of
	 * day, while DATEYMD maps to DATE.
	 */
	private static int getSqlType(BaseDataElement<?> de) {
		switch (de.getDataElementType()) {
		case INTEGER:
			return Types.INTEGER;
		case LONG:
			return Types.BIGINT;
		case DOUBLE:
			return Types.DOUBLE;
		case FLOAT:
			return Types.FLOAT;
		case SHORT:
			return Types.SMALLINT;
		case BYTE:
			return Types.TINYINT;
		case BIG_NUMBER:
			return Types.DECIMAL;
		case DATE:
			return Types.TIMESTAMP;
		case DATEYMD:
			return Types.DATE;
		case BLOB:
			return Types.BLOB;
		case CLOB:
			return Types.CLOB;
		default:
			// CHAR，以及按Y/N存储的BOOLEAN
			return Types.VARCHAR;
		}
	}
}

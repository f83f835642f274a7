/*
 * Turns rows of a query result into persist objects, value objects or ordered maps, and binds
 * parameters for prepared and callable statements. Each conversion first snapshots column labels,
 * SQL types, precisions and scales into a Columns object, then asks getResultsetObject for one
 * normalised value per column: BigDecimal, Timestamp, String, byte[] or whatever the statement's
 * adapter returns. The single-row forms call next once and give null when no row exists; the list
 * forms loop until next is false. Reading depends on rs.getStatement() returning a SwordStatement,
 * as SwordResultSet does.
 */
package com.zaldavan.sword.persistence.util;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.paramtype.BlobParamType;
import com.zaldavan.sword.kernel.base.persistence.paramtype.ClobParamType;
import com.zaldavan.sword.kernel.base.persistence.paramtype.NullParamType;
import com.zaldavan.sword.persistence.database.adapter.IDBAdapter;
import com.zaldavan.sword.persistence.database.handler.SwordDBMetaInfo;
import com.zaldavan.sword.persistence.database.handler.SwordDbConnection;
import com.zaldavan.sword.persistence.database.handler.SwordStatement;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询结果与PO、VO、Map之间的转换，以及SQL参数的设置
 */
public final class ConvertUtils {

	private ConvertUtils() {
	}

	/**
	 * 读取当前行指定列的值：整数及定点数为BigDecimal，日期时间为Timestamp，CLOB为String，
	 * 二进制为byte[]，其余由数据库适配器读取
	 * 
	 * @param columnName 列名
	 * @param columnIndex 列序号，从0开始
	 */
	public static Object getResultsetObject(String columnName, ResultSet rs, int columnIndex, int[] types, int[] precisions, int[] scales)
			throws SQLException {
		// The metadata arrays are 0-based and JDBC getters are 1-based, so array slot 0 is read as
		// column 1.
		int index = columnIndex + 1;
		// The cast runs before the switch, so a result set whose statement is not a SwordStatement
		// fails here even for types that never use the adapter.
		IDBAdapter adapter = ((SwordStatement) rs.getStatement()).getAdapter();
		switch (types[columnIndex]) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
			// Every integer width comes back as BigDecimal, e.g. a TINYINT 5 becomes BigDecimal 5;
			// toDataElement later narrows it to the data element's type.
			return rs.getBigDecimal(index);
		case Types.DATE:
		case Types.TIMESTAMP:
			// DATE is read as Timestamp as well, keeping any time part.
			return rs.getTimestamp(index);
		case Types.CLOB:
		case Types.NCLOB:
			return adapter.getClobString(rs, index);
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			// The adapter's IOException is rewrapped so callers see only SQLException, with the
			// column name in the message.
			try {
				return adapter.getBlobByte(rs, index);
			} catch (IOException ex) {
				throw new SQLException("读取字段" + columnName + "时发生错误", ex);
			}
		default:
			// Unlisted types such as VARCHAR go to the adapter together with the column's scale.
			return adapter.getObject(rs, index, scales[columnIndex]);
		}
	}

	/**
	 * 首行转换为PO，无数据时返回null
	 */
	public static <T extends IPersistObject> T toPOBean(ResultSet rs, Class<T> poClass) throws SQLException {
		// Columns is built only after next succeeds, so an empty result does no metadata work.
		return rs.next() ? toPO(rs, new Columns(rs), poClass) : null;
	}

	public static <T extends IPersistObject> List<T> toPOListBean(ResultSet rs, Class<T> poClass) throws SQLException {
		// Metadata is read once, before the loop, and reused for every row; an empty result gives
		// an empty list.
		Columns columns = new Columns(rs);
		List<T> list = new ArrayList<T>();
		while (rs.next()) {
			list.add(toPO(rs, columns, poClass));
		}
		return list;
	}

	/**
	 * 首行转换为VO，无数据时返回null
	 */
	public static <T extends IValueObject> T toVOBean(ResultSet rs, Class<T> voClass) throws SQLException {
		return rs.next() ? toVO(rs, new Columns(rs), voClass) : null;
	}

	public static <T extends IValueObject> List<T> toVOListBean(ResultSet rs, Class<T> voClass) throws SQLException {
		Columns columns = new Columns(rs);
		List<T> list = new ArrayList<T>();
		while (rs.next()) {
			list.add(toVO(rs, columns, voClass));
		}
		return list;
	}

	/**
	 * 首行转换为Map，无数据时返回null
	 */
	public static Map<String, Object> toMapBean(ResultSet rs) throws SQLException {
		return rs.next() ? toMap(rs, new Columns(rs)) : null;
	}

	public static List<Map<String, Object>> toMapListBean(ResultSet rs) throws SQLException {
		Columns columns = new Columns(rs);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		while (rs.next()) {
			list.add(toMap(rs, columns));
		}
		return list;
	}

	/**
	 * 按顺序设置语句参数
	 */
	public static void setStatementParameter(PreparedStatement ps, SQLParam param) throws SQLException {
		// Parameter i is bound to placeholder i+1. java.sql.Date and Timestamp are caught before
		// the broader java.util.Date branch, which would otherwise claim them.
		for (int i = 0; i < param.getCountParams(); i++) {
			Object p = param.get(i);
			int index = i + 1;
			if (p instanceof NullParamType) {
				ps.setNull(index, ((NullParamType) p).getType());
			} else if (p instanceof String || p instanceof Character) {
				ps.setString(index, p.toString());
			} else if (p instanceof java.sql.Date || p instanceof Timestamp) {
				ps.setObject(index, p);
			} else if (p instanceof java.util.Date) {
				// Other dates become a Timestamp from their milliseconds, so a value at 14:30
				// keeps its time of day.
				ps.setTimestamp(index, new Timestamp(((java.util.Date) p).getTime()));
			} else if (p instanceof BlobParamType) {
				BlobParamType blob = (BlobParamType) p;
				// A held byte array wins; otherwise the stream is bound without a length.
				if (blob.getBytes() != null) {
					ps.setBytes(index, blob.getBytes());
				} else {
					ps.setBinaryStream(index, blob.getInputStream());
				}
			} else if (p instanceof ClobParamType) {
				ClobParamType clob = (ClobParamType) p;
				// The CLOB length is narrowed to int for this setCharacterStream overload.
				ps.setCharacterStream(index, clob.getReader(), (int) clob.getLength());
			} else if (p instanceof Boolean) {
				// 布尔值按Y/N存储，与存储过程参数一致
				ps.setString(index, ((Boolean) p) ? "Y" : "N");
			} else {
				ps.setObject(index, p);
			}
		}
	}

	/**
	 * 按参数类型(In/Out/InOut)设置并注册存储过程的参数
	 */
	public static void setStatementParameter(SwordDbConnection conn, CallableStatement cs, SQLParam param) throws SQLException {
		for (int i = 0; i < param.getCountParams(); i++) {
			// Direction and registration are left to the connection's adapter, which gets the
			// whole param and the 0-based position.
			conn.getAdapter().registerProcedureParmeter(cs, param, i);
		}
	}

	/**
	 * 按参数的类型读取存储过程的输出参数，SQL空值为null
	 * 
	 * @param param 参数值或参数类型(Class)
	 * @param index 参数序号，从1开始
	 */
	public static Object getProcedureOutValue(CallableStatement cs, Object param, int index) throws SQLException {
		Object value;
		// param may be a sample value or its Class, so each branch tests both; the first matching
		// branch decides.
		if (param == String.class || param instanceof String || param instanceof Character) {
			value = cs.getString(index);
		} else if (param == Double.class || param instanceof Double) {
			value = cs.getDouble(index);
		} else if (param == Long.class || param instanceof Long) {
			value = cs.getLong(index);
		} else if (param == BigDecimal.class || param instanceof BigDecimal) {
			value = cs.getBigDecimal(index);
		} else if (param == Integer.class || param instanceof Integer) {
			value = cs.getInt(index);
		} else if (param == java.sql.Date.class || param instanceof java.sql.Date) {
			value = cs.getDate(index);
		} else if (param == java.util.Date.class || param instanceof java.util.Date) {
			value = cs.getTimestamp(index);
		} else if (param == ClobParamType.class || param instanceof ClobParamType) {
			Clob clob = cs.getClob(index);
			// The whole CLOB is read from position 1, with its length narrowed to int.
			value = clob == null ? null : clob.getSubString(1L, (int) clob.length());
		} else if (param == BlobParamType.class || param instanceof BlobParamType) {
			Blob blob = cs.getBlob(index);
			value = blob == null ? null : blob.getBytes(1L, (int) blob.length());
		} else if (param == Boolean.class || param instanceof Boolean) {
			// Only an exact Y reads as true; lowercase y gives false.
			value = "Y".equals(cs.getString(index));
		} else {
			value = cs.getObject(index);
		}
		// Must follow the read it describes: primitive getters return 0 for NULL, and this turns
		// any branch's NULL into null.
		return cs.wasNull() ? null : value;
	}

	/**
	 * 列名转换为属性名：小写，去掉下划线并将其后的字母大写，如LRR_DM为lrrDm
	 */
	public static String toFieldName(String columnName) {
		// Traced: LRR_DM lowers to lrr_dm, the underscore arms upper-casing and d becomes D,
		// giving lrrDm; leading underscores arm nothing (_ID gives id) and doubled ones act as
		// one.
		StringBuilder sb = new StringBuilder(columnName.length());
		boolean upper = false;
		for (char c : columnName.toLowerCase().toCharArray()) {
			if (c == '_') {
				upper = sb.length() > 0;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.toString();
	}

	/**
	 * 按数据元名称(即列名，不分大小写)将当前行的值装入新的PO，装入时不记录修改状态
	 */
	private static <T extends IPersistObject> T toPO(ResultSet rs, Columns columns, Class<T> poClass) throws SQLException {
		T po = newInstance(poClass);
		BaseDataElement<?>[] fields = po.fields();
		String[] fieldNames = po.fieldNames();
		// Loaded values are not recorded as changes; finally re-enables tracking even when a
		// conversion throws.
		po.disableChangeListener();
		try {
			// The first field whose name equals the column, ignoring case, takes the value;
			// columns without a match are skipped.
			for (int i = 0; i < columns.names.length; i++) {
				for (int j = 0; j < fields.length; j++) {
					if (fields[j].getDeName().equalsIgnoreCase(columns.names[i])) {
						Object value = columns.get(rs, i);
						// NULL clears the field; anything else is converted and wrapped in a new
						// element made from the field's template.
						po.setFieldValue(fieldNames[j], value == null ? null : toDataElement(fields[j], value));
						break;
					}
				}
			}
		} catch (SwordBaseCheckedException ex) {
			throw new SQLException("转换为" + poClass.getName() + "时发生错误:" + ex.getMessage(), ex);
		} finally {
			po.enableChangeListener();
		}
		return po;
	}

	/**
	 * 按属性名(列名转换而来)将当前行的值装入新的VO
	 */
	private static <T extends IValueObject> T toVO(ResultSet rs, Columns columns, Class<T> voClass) throws SQLException {
		T vo = newInstance(voClass);
		// VO matching uses the exact camel-case name, unlike the case-insensitive PO match; values
		// are stored unconverted.
		List<String> fieldNames = Arrays.asList(vo.fieldNames());
		try {
			for (int i = 0; i < columns.names.length; i++) {
				String name = toFieldName(columns.names[i]);
				if (fieldNames.contains(name)) {
					vo.setFieldValue(name, columns.get(rs, i));
				}
			}
		} catch (SwordBaseCheckedException ex) {
			throw new SQLException("转换为" + voClass.getName() + "时发生错误:" + ex.getMessage(), ex);
		}
		return vo;
	}

	/**
	 * 当前行转换为Map，键为属性名，分页时附加的行号列不放入
	 */
	private static Map<String, Object> toMap(ResultSet rs, Columns columns) throws SQLException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < columns.names.length; i++) {
			// If two labels convert to one key, the later value replaces the earlier but keeps its
			// first map position.
			if (!SwordDBMetaInfo.PAGE_ROWNUM_NAME.equalsIgnoreCase(columns.names[i])) {
				map.put(toFieldName(columns.names[i]), columns.get(rs, i));
			}
		}
		return map;
	}

	/**
	 * 按数据元的类型转换值，并由数据元模板生成新数据元
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static BaseDataElement<?> toDataElement(BaseDataElement template, Object value) throws SwordBaseCheckedException {
		Object v;
		// toNumber accepts text or any Number, and intValue truncates, so BigDecimal 42.9 becomes
		// 42.
		switch (template.getDataElementType()) {
		case INTEGER:
			v = toNumber(value).intValue();
			break;
		case LONG:
			v = toNumber(value).longValue();
			break;
		case DOUBLE:
			v = toNumber(value).doubleValue();
			break;
		case FLOAT:
			v = toNumber(value).floatValue();
			break;
		case SHORT:
			v = toNumber(value).shortValue();
			break;
		case BYTE:
			v = toNumber(value).byteValue();
			break;
		case BIG_NUMBER:
			v = value instanceof BigDecimal ? value : new BigDecimal(value.toString());
			break;
		case CHAR:
		case CLOB:
			v = value.toString();
			break;
		case BOOLEAN:
			// A BigDecimal 1 reads as true, but 1.0 does not, since its text is 1.0.
			v = value instanceof Boolean ? value : Boolean.valueOf("Y".equals(value.toString()) || "1".equals(value.toString()));
			break;
		default:
			// DATE、DATEYMD为Timestamp(java.util.Date)，BLOB为byte[]
			v = value;
		}
		return template.newInstance(v);
	}

	private static Number toNumber(Object value) {
		// Text that is not numeric throws NumberFormatException, which is not caught here.
		return value instanceof Number ? (Number) value : new BigDecimal(value.toString());
	}

	private static <T> T newInstance(Class<T> clazz) throws SQLException {
		try {
			// Reflection failures, such as a missing or inaccessible no-argument constructor,
			// become SQLException.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new SQLException("实例化" + clazz.getName() + "时发生错误", ex);
		}
	}

	/**
	 * 结果集各列的名称、类型、精度及小数位
	 */
	private static final class Columns {
		final String[] names;
		final int[] types;
		final int[] precisions;
		final int[] scales;

		Columns(ResultSet rs) throws SQLException {
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			names = new String[count];
			types = new int[count];
			precisions = new int[count];
			scales = new int[count];
			for (int i = 0; i < count; i++) {
				// Labels, which are the aliases when the SQL gives them, decide the map keys and
				// field matches.
				names[i] = meta.getColumnLabel(i + 1);
				types[i] = meta.getColumnType(i + 1);
				precisions[i] = meta.getPrecision(i + 1);
				scales[i] = meta.getScale(i + 1);
			}
		}

		/**
		 * Reads the current row, so next must already have returned true.
		 */
		Object get(ResultSet rs, int columnIndex) throws SQLException {
			return getResultsetObject(names[columnIndex], rs, columnIndex, types, precisions, scales);
		}
	}
}

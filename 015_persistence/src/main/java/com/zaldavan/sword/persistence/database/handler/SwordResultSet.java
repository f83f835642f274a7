/*
 * Decorates a driver ResultSet so that text and binary column reads pass through the IDBAdapter of
 * the owning SwordStatement. Cursor movement, the other typed getters, metadata and every update
 * call are handed unchanged to the wrapped driver object. The statement reference has two roles:
 * it supplies the adapter on each such read, and it is what getStatement returns, which
 * ConvertUtils relies on when it casts that result back to SwordStatement. The wrapper keeps no
 * row state of its own, so position, null and warning information all come from the wrapped set. A
 * static counter tags each instance for trace output.
 */
package com.zaldavan.sword.persistence.database.handler;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a vendor ResultSet. Strings, bytes and character streams are read through the database
 * adapter of the statement that produced it; everything else goes to the vendor result set.
 */
public class SwordResultSet implements ResultSet {

	/**
	 * Shared by every instance whatever its statement; each construction takes the current value
	 * as its id and then advances it, so the first result set created gets 0.
	 */
	static int counter;

	/**
	 * Drawn from the single shared sequence, so two result sets of one statement get ids that are
	 * far apart when other statements create result sets in between.
	 */
	int id = counter++;

	/**
	 * 产生本结果集的SQL语句
	 */
	private final String sql;

	/**
	 * The driver result set that receives every call not routed to the adapter; its cursor is the
	 * only cursor, and the adapter methods are given this object rather than the wrapper.
	 */
	private final ResultSet dummy;

	/**
	 * Owning statement; its adapter is looked up on each string, bytes or character stream read
	 * rather than cached here, and the same object is what getStatement hands back.
	 */
	private final SwordStatement stmt;

	/**
	 * Stores the references as given, without checks; a null statement would only surface as a
	 * NullPointerException on the first adapter read, on getId, or on close with detailed tracing.
	 */
	public SwordResultSet(String sql, ResultSet aResultSet, SwordStatement statement) {
		this.sql = sql;
		this.dummy = aResultSet;
		this.stmt = statement;
	}

	/**
	 * @return the ID for debugging
	 */
	public String getId() {
		// Joins the statement's id and this instance's counter value, e.g. a statement id S and
		// instance id 7 give ResultSet(S_7); close puts this string in its trace line.
		return "ResultSet(" + stmt.getId() + "_" + id + ")";
	}

	/**
	 * The position goes straight to the driver, so positive values count from the first row and
	 * negative ones from the last, as the JDBC contract and the driver define.
	 */
	public boolean absolute(int columnIndex) throws SQLException {
		return dummy.absolute(columnIndex);
	}

	/**
	 * Like every other move, this changes the driver cursor directly; because nothing is cached
	 * per row here, no bookkeeping is needed after any move.
	 */
	public void afterLast() throws SQLException {
		dummy.afterLast();
	}

	public void beforeFirst() throws SQLException {
		dummy.beforeFirst();
	}

	/**
	 * Row-editing calls such as this one, deleteRow, insertRow and updateRow only work when the
	 * driver set was opened updatable; getConcurrency reports that mode from the same driver
	 * object.
	 */
	public void cancelRowUpdates() throws SQLException {
		dummy.cancelRowUpdates();
	}

	/**
	 * Warnings live on the driver set, so clearing them here also empties what getWarnings returns
	 * afterwards.
	 */
	public void clearWarnings() throws SQLException {
		dummy.clearWarnings();
	}

	/**
	 * Closes the driver set first and traces afterwards, so if the driver close throws, no trace
	 * line is written; the owning statement is not closed by this call.
	 */
	public void close() throws SQLException {
		dummy.close();
		// The trace text is only built when detailed tracing is on, so getId and the statement id
		// lookup cost nothing otherwise.
		if (DBTracer.isDetailed())
			DBTracer.traceResult("Close:" + getId());
	}

	public void deleteRow() throws SQLException {
		dummy.deleteRow();
	}

	/**
	 * Label lookup, including case handling and duplicate labels, is the driver's; ConvertUtils
	 * does not call this and reads labels from the metadata instead.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		return dummy.findColumn(columnLabel);
	}

	public boolean first() throws SQLException {
		return dummy.first();
	}

	public Array getArray(String columnLabel) throws SQLException {
		return dummy.getArray(columnLabel);
	}

	public Array getArray(int columnIndex) throws SQLException {
		return dummy.getArray(columnIndex);
	}

	/**
	 * ASCII streams come from the driver directly; only the character stream, string and byte
	 * getters are routed through the adapter.
	 */
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return dummy.getAsciiStream(columnLabel);
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return dummy.getAsciiStream(columnIndex);
	}

	/**
	 * Numeric reads use the driver's conversion; ConvertUtils.getResultsetObject calls this index
	 * form for every integer and decimal SQL type, so those values never reach the adapter.
	 */
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return dummy.getBigDecimal(columnLabel);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return dummy.getBigDecimal(columnIndex);
	}

	/**
	 * The scale argument is applied by the driver; this wrapper neither rounds nor checks it.
	 */
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return dummy.getBigDecimal(columnLabel, scale);
	}

	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return dummy.getBigDecimal(columnIndex, scale);
	}

	/**
	 * Binary streams come straight from the driver; only getBytes is routed through the adapter,
	 * so code that needs the adapter's byte handling must call getBytes.
	 */
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return dummy.getBinaryStream(columnLabel);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return dummy.getBinaryStream(columnIndex);
	}

	/**
	 * Blob and Clob locators are returned as the driver gives them; ConvertUtils reads such
	 * columns through the adapter's getBlobByte and getClobString rather than through these
	 * getters.
	 */
	public Blob getBlob(String columnLabel) throws SQLException {
		return dummy.getBlob(columnLabel);
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		return dummy.getBlob(columnIndex);
	}

	/**
	 * Uses the driver's boolean conversion, not the Y/N convention that ConvertUtils applies to
	 * procedure output and to boolean data elements.
	 */
	public boolean getBoolean(String columnLabel) throws SQLException {
		return dummy.getBoolean(columnLabel);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		return dummy.getBoolean(columnIndex);
	}

	public byte getByte(String columnLabel) throws SQLException {
		return dummy.getByte(columnLabel);
	}

	public byte getByte(int columnIndex) throws SQLException {
		return dummy.getByte(columnIndex);
	}

	/**
	 * The adapter is given the driver set, not this wrapper, so whatever getters it calls run on
	 * the driver directly and cannot loop back into these overrides.
	 */
	public byte[] getBytes(String columnLabel) throws SQLException {
		return stmt.getAdapter().getBytes(dummy, columnLabel);
	}

	/**
	 * Same route as the label form; the adapter is fetched from the statement again on every call.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		return stmt.getAdapter().getBytes(dummy, columnIndex);
	}

	/**
	 * Character streams go through the adapter, whereas getNCharacterStream below goes to the
	 * driver, so callers wanting the adapter's treatment must use this form.
	 */
	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return stmt.getAdapter().getCharacterStream(dummy, columnLabel);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return stmt.getAdapter().getCharacterStream(dummy, columnIndex);
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return dummy.getClob(columnLabel);
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return dummy.getClob(columnIndex);
	}

	public int getConcurrency() throws SQLException {
		return dummy.getConcurrency();
	}

	public String getCursorName() throws SQLException {
		return dummy.getCursorName();
	}

	/**
	 * Date, time and timestamp getters, with or without a Calendar, are all the driver's;
	 * ConvertUtils reads DATE columns through getTimestamp, so any time part the driver returns is
	 * kept.
	 */
	public Date getDate(String columnLabel) throws SQLException {
		return dummy.getDate(columnLabel);
	}

	public Date getDate(int columnIndex) throws SQLException {
		return dummy.getDate(columnIndex);
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return dummy.getDate(columnLabel, cal);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return dummy.getDate(columnIndex, cal);
	}

	public double getDouble(String columnLabel) throws SQLException {
		return dummy.getDouble(columnLabel);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return dummy.getDouble(columnIndex);
	}

	/**
	 * Fetch hints are read from the driver set; setFetchDirection and setFetchSize below write to
	 * that same object.
	 */
	public int getFetchDirection() throws SQLException {
		return dummy.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return dummy.getFetchSize();
	}

	public float getFloat(String columnLabel) throws SQLException {
		return dummy.getFloat(columnLabel);
	}

	public float getFloat(int columnIndex) throws SQLException {
		return dummy.getFloat(columnIndex);
	}

	public int getHoldability() throws SQLException {
		return dummy.getHoldability();
	}

	public int getInt(String columnLabel) throws SQLException {
		return dummy.getInt(columnLabel);
	}

	public int getInt(int columnIndex) throws SQLException {
		return dummy.getInt(columnIndex);
	}

	public long getLong(String columnLabel) throws SQLException {
		return dummy.getLong(columnLabel);
	}

	public long getLong(int columnIndex) throws SQLException {
		return dummy.getLong(columnIndex);
	}

	/**
	 * Metadata comes from the driver; ConvertUtils.Columns reads labels, SQL types, precision and
	 * scale from it once per result and stores them at 0-based positions against these 1-based
	 * columns.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return dummy.getMetaData();
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return dummy.getNCharacterStream(columnLabel);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return dummy.getNCharacterStream(columnIndex);
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return dummy.getNClob(columnLabel);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		return dummy.getNClob(columnIndex);
	}

	/**
	 * National-character strings are read by the driver directly, unlike getString, which is
	 * routed through the adapter.
	 */
	public String getNString(String columnLabel) throws SQLException {
		return dummy.getNString(columnLabel);
	}

	public String getNString(int columnIndex) throws SQLException {
		return dummy.getNString(columnIndex);
	}

	/**
	 * Plain object reads use the driver's mapping; ConvertUtils instead picks a getter by SQL type
	 * and, for types it does not list, calls the adapter's getObject with the column scale.
	 */
	public Object getObject(String columnLabel) throws SQLException {
		return dummy.getObject(columnLabel);
	}

	public Object getObject(int columnIndex) throws SQLException {
		return dummy.getObject(columnIndex);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return dummy.getObject(columnLabel, type);
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return dummy.getObject(columnLabel, map);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return dummy.getObject(columnIndex, type);
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		return dummy.getObject(columnIndex, map);
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return dummy.getRef(columnLabel);
	}

	public Ref getRef(int columnIndex) throws SQLException {
		return dummy.getRef(columnIndex);
	}

	public int getRow() throws SQLException {
		return dummy.getRow();
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return dummy.getRowId(columnLabel);
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		return dummy.getRowId(columnIndex);
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return dummy.getSQLXML(columnLabel);
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return dummy.getSQLXML(columnIndex);
	}

	public short getShort(String columnLabel) throws SQLException {
		return dummy.getShort(columnLabel);
	}

	public short getShort(int columnIndex) throws SQLException {
		return dummy.getShort(columnIndex);
	}

	/**
	 * Returns the owning SwordStatement, not the driver's statement;
	 * ConvertUtils.getResultsetObject casts this result to SwordStatement to reach the adapter, so
	 * that cast depends on this method.
	 */
	public Statement getStatement() throws SQLException {
		return stmt;
	}

	/**
	 * Text reads go through the adapter with the driver set; the map and bean conversion in
	 * ConvertUtils does not call getString, since it uses the adapter's getObject or
	 * getClobString.
	 */
	public String getString(String columnLabel) throws SQLException {
		return stmt.getAdapter().getString(dummy, columnLabel);
	}

	public String getString(int columnIndex) throws SQLException {
		return stmt.getAdapter().getString(dummy, columnIndex);
	}

	public Time getTime(String columnLabel) throws SQLException {
		return dummy.getTime(columnLabel);
	}

	public Time getTime(int columnIndex) throws SQLException {
		return dummy.getTime(columnIndex);
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return dummy.getTime(columnLabel, cal);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return dummy.getTime(columnIndex, cal);
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return dummy.getTimestamp(columnLabel);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return dummy.getTimestamp(columnIndex);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return dummy.getTimestamp(columnLabel, cal);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return dummy.getTimestamp(columnIndex, cal);
	}

	/**
	 * The scroll type is the driver's; absolute, previous and the other non-forward moves need a
	 * scrollable type, which this wrapper cannot supply on its own.
	 */
	public int getType() throws SQLException {
		return dummy.getType();
	}

	public URL getURL(String columnLabel) throws SQLException {
		return dummy.getURL(columnLabel);
	}

	public URL getURL(int columnIndex) throws SQLException {
		return dummy.getURL(columnIndex);
	}

	@Deprecated
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return dummy.getUnicodeStream(columnLabel);
	}

	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return dummy.getUnicodeStream(columnIndex);
	}

	public SQLWarning getWarnings() throws SQLException {
		return dummy.getWarnings();
	}

	public void insertRow() throws SQLException {
		dummy.insertRow();
	}

	public boolean isAfterLast() throws SQLException {
		return dummy.isAfterLast();
	}

	public boolean isBeforeFirst() throws SQLException {
		return dummy.isBeforeFirst();
	}

	/**
	 * Reflects the driver's state only; the wrapper has no closed flag of its own, so calls made
	 * after close still reach the driver, which decides how to respond.
	 */
	public boolean isClosed() throws SQLException {
		return dummy.isClosed();
	}

	public boolean isFirst() throws SQLException {
		return dummy.isFirst();
	}

	public boolean isLast() throws SQLException {
		return dummy.isLast();
	}

	/**
	 * Both this and unwrap ask the driver set, so the answer concerns the driver's own types and
	 * interfaces, not this class.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return dummy.isWrapperFor(iface);
	}

	public boolean last() throws SQLException {
		return dummy.last();
	}

	public void moveToCurrentRow() throws SQLException {
		dummy.moveToCurrentRow();
	}

	public void moveToInsertRow() throws SQLException {
		dummy.moveToInsertRow();
	}

	/**
	 * Advancing is the driver's; the list converters in ConvertUtils call this in a loop and read
	 * each row before the next call, so no rows are buffered here.
	 */
	public boolean next() throws SQLException {
		return dummy.next();
	}

	public boolean previous() throws SQLException {
		return dummy.previous();
	}

	public void refreshRow() throws SQLException {
		dummy.refreshRow();
	}

	/**
	 * Moves by the given offset from the current row as the driver counts it; per the JDBC
	 * contract an offset of 0 leaves the cursor where it is.
	 */
	public boolean relative(int columnIndex) throws SQLException {
		return dummy.relative(columnIndex);
	}

	public boolean rowDeleted() throws SQLException {
		return dummy.rowDeleted();
	}

	public boolean rowInserted() throws SQLException {
		return dummy.rowInserted();
	}

	public boolean rowUpdated() throws SQLException {
		return dummy.rowUpdated();
	}

	/**
	 * Fetch hints are forwarded without validation; the driver decides whether to honour or reject
	 * them.
	 */
	public void setFetchDirection(int columnIndex) throws SQLException {
		dummy.setFetchDirection(columnIndex);
	}

	public void setFetchSize(int columnIndex) throws SQLException {
		dummy.setFetchSize(columnIndex);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return dummy.unwrap(iface);
	}

	/**
	 * Every update method from here on forwards to the driver with no adapter involvement, so a
	 * value written with updateString or updateBytes is not converted the way getString or
	 * getBytes convert on read.
	 */
	public void updateArray(String columnLabel, Array x) throws SQLException {
		dummy.updateArray(columnLabel, x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		dummy.updateArray(columnIndex, x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		dummy.updateAsciiStream(columnLabel, x);
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		dummy.updateAsciiStream(columnIndex, x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		dummy.updateAsciiStream(columnLabel, x, length);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		dummy.updateAsciiStream(columnLabel, x, length);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		dummy.updateAsciiStream(columnIndex, x, length);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		dummy.updateAsciiStream(columnIndex, x, length);
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		dummy.updateBigDecimal(columnLabel, x);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		dummy.updateBigDecimal(columnIndex, x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		dummy.updateBinaryStream(columnLabel, x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		dummy.updateBinaryStream(columnIndex, x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		dummy.updateBinaryStream(columnLabel, x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		dummy.updateBinaryStream(columnLabel, x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		dummy.updateBinaryStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		dummy.updateBinaryStream(columnIndex, x, length);
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		dummy.updateBlob(columnLabel, x);
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		dummy.updateBlob(columnLabel, x);
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		dummy.updateBlob(columnIndex, x);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		dummy.updateBlob(columnIndex, x);
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		dummy.updateBlob(columnLabel, x, length);
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		dummy.updateBlob(columnIndex, x, length);
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		dummy.updateBoolean(columnLabel, x);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		dummy.updateBoolean(columnIndex, x);
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		dummy.updateByte(columnLabel, x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		dummy.updateByte(columnIndex, x);
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		dummy.updateBytes(columnLabel, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		dummy.updateBytes(columnIndex, x);
	}

	/**
	 * The int and long length forms are forwarded as received; checking the length against the
	 * stream is left to the driver.
	 */
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		dummy.updateCharacterStream(columnLabel, x);
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		dummy.updateCharacterStream(columnIndex, x);
	}

	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
		dummy.updateCharacterStream(columnLabel, x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		dummy.updateCharacterStream(columnLabel, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		dummy.updateCharacterStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		dummy.updateCharacterStream(columnIndex, x, length);
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		dummy.updateClob(columnLabel, x);
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		dummy.updateClob(columnLabel, x);
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		dummy.updateClob(columnIndex, x);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		dummy.updateClob(columnIndex, x);
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		dummy.updateClob(columnLabel, x, length);
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		dummy.updateClob(columnIndex, x, length);
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		dummy.updateDate(columnLabel, x);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		dummy.updateDate(columnIndex, x);
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		dummy.updateDouble(columnLabel, x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		dummy.updateDouble(columnIndex, x);
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		dummy.updateFloat(columnLabel, x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		dummy.updateFloat(columnIndex, x);
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		dummy.updateInt(columnLabel, x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		dummy.updateInt(columnIndex, x);
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		dummy.updateLong(columnLabel, x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		dummy.updateLong(columnIndex, x);
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		dummy.updateNCharacterStream(columnLabel, x);
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		dummy.updateNCharacterStream(columnIndex, x);
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		dummy.updateNCharacterStream(columnLabel, x, length);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		dummy.updateNCharacterStream(columnIndex, x, length);
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		dummy.updateNClob(columnLabel, x);
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		dummy.updateNClob(columnLabel, x);
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		dummy.updateNClob(columnIndex, x);
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		dummy.updateNClob(columnIndex, x);
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		dummy.updateNClob(columnLabel, x, length);
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		dummy.updateNClob(columnIndex, x, length);
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		dummy.updateNString(columnLabel, x);
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		dummy.updateNString(columnIndex, x);
	}

	/**
	 * Marks the column NULL in the pending row change; like every update here, it takes effect
	 * only after updateRow or insertRow.
	 */
	public void updateNull(String columnLabel) throws SQLException {
		dummy.updateNull(columnLabel);
	}

	public void updateNull(int columnIndex) throws SQLException {
		dummy.updateNull(columnIndex);
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		dummy.updateObject(columnLabel, x);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		dummy.updateObject(columnIndex, x);
	}

	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		dummy.updateObject(columnLabel, x, scaleOrLength);
	}

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		dummy.updateObject(columnIndex, x, scaleOrLength);
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		dummy.updateRef(columnLabel, x);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		dummy.updateRef(columnIndex, x);
	}

	/**
	 * Sends the pending column updates of the current row to the database through the driver.
	 */
	public void updateRow() throws SQLException {
		dummy.updateRow();
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		dummy.updateRowId(columnLabel, x);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		dummy.updateRowId(columnIndex, x);
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		dummy.updateSQLXML(columnLabel, x);
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		dummy.updateSQLXML(columnIndex, x);
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		dummy.updateShort(columnLabel, x);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		dummy.updateShort(columnIndex, x);
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		dummy.updateString(columnLabel, x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		dummy.updateString(columnIndex, x);
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		dummy.updateTime(columnLabel, x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		dummy.updateTime(columnIndex, x);
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		dummy.updateTimestamp(columnLabel, x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		dummy.updateTimestamp(columnIndex, x);
	}

	/**
	 * Refers to the last read made on the driver set, which includes reads the adapter made inside
	 * getString, getBytes or getCharacterStream, so call it right after the getter it should
	 * describe.
	 */
	public boolean wasNull() throws SQLException {
		return dummy.wasNull();
	}
}

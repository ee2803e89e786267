/*
 * Base of the result sets that read rows from a queue: it supplies the java.sql.ResultSet methods
 * that its subclasses do not write. Such a result set is read once, forward only, and cannot be
 * updated, moved backwards or asked for its position; those methods throw
 * SQLFeatureNotSupportedException. The national-character getters read the plain ones.
 */
package com.zenriza.runtime.api.impl.jdbc.fifo;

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
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;

/**
 * Subclasses still have to write next, close, wasNull, getMetaData, findColumn and the plain
 * getters such as getString, getInt, getObject(int), getClob and getCharacterStream, which stay
 * abstract here; several defaults below call those getters.
 */
public abstract class ResultSetImpl implements ResultSet {

	/**
	 * Moving to a given row needs random access to rows already taken from the queue, which this
	 * class does not keep, so absolute, first, last, relative and previous all refuse.
	 */
	public boolean absolute(int row) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * afterLast and beforeFirst would need the row count or a rewind, so both refuse like the
	 * other positioning methods.
	 */
	public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * cancelRowUpdates refuses because no update can ever have been made: every update method
	 * below throws.
	 */
	public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Does nothing rather than throw, because getWarnings always answers null and so there is
	 * never anything to clear; callers that clear warnings routinely keep working.
	 */
	public void clearWarnings() throws SQLException { }
	public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean first() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Array columns are refused by label and by index; a subclass that carries arrays overrides
	 * both.
	 */
	public Array getArray(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Only the deprecated forms that take a scale refuse; the unscaled getBigDecimal stays
	 * abstract, and a subclass returns decimals there.
	 */
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * CONCUR_READ_ONLY agrees with the update methods, every one of which throws.
	 */
	public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
	/**
	 * No SQL cursor stands behind rows taken from a queue, so there is no name to report.
	 */
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * FETCH_FORWARD is the one direction that setFetchDirection accepts, so the getter and the
	 * setter agree.
	 */
	public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
	/**
	 * Zero tells callers that no fetch size hint is in effect.
	 */
	public int getFetchSize() throws SQLException { return 0; }
	/**
	 * No holdability is reported; callers asking for it get SQLFeatureNotSupportedException rather
	 * than a HOLD or CLOSE constant.
	 */
	public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * National-character streams come from the subclass's getCharacterStream, so null handling and
	 * conversion are whatever that method does.
	 */
	public Reader getNCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(columnLabel); }
	public Reader getNCharacterStream(int columnIndex) throws SQLException { return getCharacterStream(columnIndex); }
	/**
	 * The cast turns the subclass's Clob into an NClob; a Clob that does not also implement NClob
	 * makes this throw ClassCastException, which is not an SQLException.
	 */
	public NClob getNClob(String columnLabel) throws SQLException { return (NClob) getClob(columnLabel); }
	public NClob getNClob(int columnIndex) throws SQLException { return (NClob) getClob(columnIndex); }
	public String getNString(String columnLabel) throws SQLException { return getString(columnLabel); }
	public String getNString(int columnIndex) throws SQLException { return getString(columnIndex); }
	/**
	 * Conversion to a requested class and custom type maps are not offered; callers read with the
	 * plain getObject and convert the value themselves.
	 */
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * REF columns are refused by label and by index alike, so a caller cannot read them through
	 * either form.
	 */
	public Ref getRef(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * No row counter is kept, so getRow refuses instead of answering 0, which JDBC reserves for
	 * the case where there is no current row.
	 */
	public int getRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * No row ids are kept for these rows, so both forms refuse.
	 */
	public RowId getRowId(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * SQLXML values are refused by label and by index; a subclass overrides both to support them.
	 */
	public SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Returns null, as JDBC allows for a result set that no Statement produced; callers must not
	 * dereference the result.
	 */
	public Statement getStatement() throws SQLException { return null; }
	/**
	 * TYPE_FORWARD_ONLY is why every positioning method above refuses and only next advances.
	 */
	public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }
	/**
	 * URL columns are refused; a caller who wants a URL reads the string and parses it.
	 */
	public URL getURL(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public URL getURL(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The deprecated getUnicodeStream is refused; getCharacterStream from the subclass reads text
	 * instead.
	 */
	public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Null means there are no warnings; nothing in this class records any, which is why
	 * clearWarnings can do nothing.
	 */
	public SQLWarning getWarnings() throws SQLException { return null; }
	/**
	 * insertRow refuses, like moveToInsertRow below, since no insert row can be built on read-only
	 * rows.
	 */
	public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The position queries refuse together: the class tracks neither whether the first row was
	 * taken nor whether the end of the queue was reached.
	 */
	public boolean isAfterLast() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isBeforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * isClosed refuses as well, so a caller cannot learn the closed state through this base class;
	 * a subclass that tracks that state overrides this method.
	 */
	public boolean isClosed() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isFirst() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isLast() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Wrapper queries throw rather than answer false, so any isWrapperFor check on these result
	 * sets ends in SQLFeatureNotSupportedException.
	 */
	public boolean isWrapperFor(Class<?> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * There is no insert row for moveToCurrentRow to return from, since moveToInsertRow refuses
	 * too.
	 */
	public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Rows cannot be read again from their source, because each one came off the queue once.
	 */
	public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean relative(int rows) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * rowDeleted, rowInserted and rowUpdated refuse; with no updates possible, there is no change
	 * to detect.
	 */
	public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Only FETCH_FORWARD passes: setFetchDirection(FETCH_FORWARD) does nothing, while
	 * FETCH_REVERSE or FETCH_UNKNOWN throws SQLFeatureNotSupportedException.
	 */
	public void setFetchDirection(int direction) throws SQLException { if (direction != FETCH_FORWARD) throw new SQLFeatureNotSupportedException(); }
	/**
	 * unwrap refuses for every type, matching isWrapperFor above.
	 */
	public <T> T unwrap(Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * From here to the end, every update method refuses, by label and by index, in line with the
	 * CONCUR_READ_ONLY that getConcurrency reports.
	 */
	public void updateArray(String columnLabel, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateArray(int columnIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Stream updates refuse in all three forms, without a length, with an int length and with a
	 * long length, so no overload slips through.
	 */
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Numeric updates refuse whatever the value, so no scale or precision check happens before the
	 * throw.
	 */
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Binary streams refuse before a single byte is read, so the stream passed in is left as the
	 * caller gave it.
	 */
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Blob updates refuse for a Blob object and for a stream, with or without a length.
	 */
	public void updateBlob(String columnLabel, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int columnIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Boolean columns cannot be written either, and the argument is ignored.
	 */
	public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateByte(String columnLabel, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateByte(int columnIndex, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Byte array updates refuse, and the array is neither read nor kept.
	 */
	public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Character streams refuse in all three length forms; the Reader is not read or closed here,
	 * so its caller closes it.
	 */
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Clob updates refuse whether they are given a Clob or a Reader, so no character data reaches
	 * a row.
	 */
	public void updateClob(String columnLabel, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int columnIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Date values refuse, and no time zone handling takes place.
	 */
	public void updateDate(String columnLabel, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateDate(int columnIndex, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Floating-point updates refuse for double and float alike.
	 */
	public void updateDouble(String columnLabel, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateDouble(int columnIndex, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateFloat(String columnLabel, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateFloat(int columnIndex, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Integer updates refuse for int and long, and for short further below.
	 */
	public void updateInt(String columnLabel, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateInt(int columnIndex, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateLong(String columnLabel, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateLong(int columnIndex, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * National-character stream updates refuse, unlike the getters above, which fall back to the
	 * plain character ones.
	 */
	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * NClob updates refuse in every form; getNClob above only casts and never writes.
	 */
	public void updateNClob(String columnLabel, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int columnIndex, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * updateNString refuses; unlike the national getters, it does not pass through to the plain
	 * form.
	 */
	public void updateNString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Even setting SQL NULL refuses, because this class keeps no row state to write into.
	 */
	public void updateNull(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNull(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Generic object updates refuse, with or without a scale or length, so no dispatch on the
	 * value's type takes place.
	 */
	public void updateObject(String columnLabel, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateObject(int columnIndex, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Ref updates refuse, matching getRef, which refuses to read them.
	 */
	public void updateRef(String columnLabel, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRef(int columnIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * updateRow refuses, so no change is ever sent back to the queue the rows came from.
	 */
	public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * RowId updates refuse, like getRowId.
	 */
	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * SQLXML updates refuse, like the SQLXML getters.
	 */
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Short updates refuse, like the other integer kinds.
	 */
	public void updateShort(String columnLabel, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateShort(int columnIndex, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * String updates refuse by label and by index; the national form updateNString above does the
	 * same.
	 */
	public void updateString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Time values refuse, like dates.
	 */
	public void updateTime(String columnLabel, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateTime(int columnIndex, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Timestamp updates refuse too, which completes the read-only set: no column of any type can
	 * be written.
	 */
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}

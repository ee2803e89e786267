/*
 * Builds per-column lambdas once from a cell mapping, so that each row's read or write does only
 * the chosen JDBC call. getResultSetCellReader picks a getter from the source type and index.
 * getPreparedStatementCellWriter picks a setter from the target type and index and wraps it in a
 * null check. The private to* helpers convert values for the writers, and the date-as-timestamp
 * flags of the reader and writer properties switch DATE columns to timestamps.
 */
package com.zenriza.engine.core.actionCodes.convert;

import com.zenriza.engine.core.api.impl.CellMapProperties;
import com.zenriza.engine.core.api.impl.jdbc.JdbcReaderProperties;
import com.zenriza.engine.core.api.impl.jdbc.JdbcWriterProperties;
import com.zenriza.runtime.api.ICellReader;
import com.zenriza.runtime.api.ICellWriter;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;

/**
 * Reads and writes JDBC cells with the getter or setter that the JDBC type (java.sql.Types) of the
 * column calls for. A primitive column read as SQL NULL gives null, and a null value is written
 * with setNull and the column's type. A value of another Java type than the column's is converted
 * to it: numbers and booleans from numbers or their text, text from any value's toString, dates
 * and times from java.util.Date, java.time values or their JDBC escape text.
 */
public class JdbcConverter
{
	private JdbcConverter()
	{
	}

	/**
	 * The getter is chosen once from sourceType; the returned reader then makes a single JDBC call
	 * per row at the 1-based sourceIndex.
	 */
	public static ICellReader<ResultSet> getResultSetCellReader(CellMapProperties cellMapProperties, JdbcReaderProperties readerProperties)
	{
		// The index is copied into the lambdas, so later changes to cellMapProperties do not
		// affect a reader that is already built.
		final int i = cellMapProperties.sourceIndex;
		switch (cellMapProperties.sourceType)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			// getString already returns null for SQL NULL, so getters that return objects need no
			// wasNull check.
			return rs -> rs.getString(i);
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			return rs -> rs.getNString(i);
		case Types.BIT:
		case Types.BOOLEAN:
			// Primitive getters return false or 0 for SQL NULL; orNull turns that boxed default
			// into null, e.g. a NULL INTEGER gives 0 and then null.
			return rs -> orNull(rs, rs.getBoolean(i));
		case Types.TINYINT:
			return rs -> orNull(rs, rs.getByte(i));
		case Types.SMALLINT:
			return rs -> orNull(rs, rs.getShort(i));
		case Types.INTEGER:
			return rs -> orNull(rs, rs.getInt(i));
		case Types.BIGINT:
			return rs -> orNull(rs, rs.getLong(i));
		case Types.REAL:
			return rs -> orNull(rs, rs.getFloat(i));
		case Types.FLOAT:
		case Types.DOUBLE:
			return rs -> orNull(rs, rs.getDouble(i));
		case Types.DECIMAL:
		case Types.NUMERIC:
			return rs -> rs.getBigDecimal(i);
		case Types.DATE:
			// The flag is read once here, so the chosen getter stays fixed for the life of the
			// reader.
			if (readerProperties.isDateAsTimestamp())
				return rs -> rs.getTimestamp(i);
			return rs -> rs.getDate(i);
		case Types.TIME:
			return rs -> rs.getTime(i);
		case Types.TIMESTAMP:
			return rs -> rs.getTimestamp(i);
		// These types have no typed getter, so they are read as java.time offset objects through
		// getObject with a class.
		case Types.TIME_WITH_TIMEZONE:
			return rs -> rs.getObject(i, OffsetTime.class);
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return rs -> rs.getObject(i, OffsetDateTime.class);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return rs -> rs.getBytes(i);
		case Types.BLOB:
			return rs -> rs.getBlob(i);
		case Types.CLOB:
			return rs -> rs.getClob(i);
		case Types.NCLOB:
			return rs -> rs.getNClob(i);
		case Types.SQLXML:
			return rs -> rs.getSQLXML(i);
		case Types.ARRAY:
			return rs -> rs.getArray(i);
		case Types.REF:
			return rs -> rs.getRef(i);
		case Types.ROWID:
			return rs -> rs.getRowId(i);
		case Types.DATALINK:
			return rs -> rs.getURL(i);
		default:
			// NULL, OTHER, JAVA_OBJECT, DISTINCT, STRUCT and REF_CURSOR are read as the driver maps them
			return rs -> rs.getObject(i);
		}
	}

	/**
	 * wasNull reports on the last getter call, and the getter runs as this method's argument just
	 * before it, so the check applies to that column.
	 */
	private static Object orNull(ResultSet rs, Object value) throws SQLException
	{
		return rs.wasNull() ? null : value;
	}

	public static ICellWriter<PreparedStatement> getPreparedStatementCellWriter(CellMapProperties cellMapProperties, JdbcWriterProperties writerProperties)
	{
		final int i = cellMapProperties.targetIndex;
		final int type = cellMapProperties.targetType;
		// The typed writer is picked once; the wrapper below only adds the null branch on each
		// call.
		final ICellWriter<PreparedStatement> writer = getValueWriter(i, type, writerProperties.isDateAsTimestamp());
		return (ps, value) -> {
			// Null goes to setNull with the target type, so the typed writers never receive null
			// and may call toString or cast directly.
			if (value == null)
				ps.setNull(i, type);
			else
				writer.write(ps, value);
		};
	}

	private static ICellWriter<PreparedStatement> getValueWriter(final int i, int type, boolean dateAsTimestamp)
	{
		switch (type)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			// Any value is written as its toString, e.g. Integer 7 becomes "7".
			return (ps, v) -> ps.setString(i, v.toString());
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			return (ps, v) -> ps.setNString(i, v.toString());
		case Types.BIT:
		case Types.BOOLEAN:
			return (ps, v) -> ps.setBoolean(i, toBoolean(v));
		case Types.TINYINT:
			// Narrowing keeps only the low bits: 300 gives byteValue 44 (300 − 256), and the text
			// "1.9" becomes a BigDecimal and then truncates to 1.
			return (ps, v) -> ps.setByte(i, toNumber(v).byteValue());
		case Types.SMALLINT:
			return (ps, v) -> ps.setShort(i, toNumber(v).shortValue());
		case Types.INTEGER:
			return (ps, v) -> ps.setInt(i, toNumber(v).intValue());
		case Types.BIGINT:
			return (ps, v) -> ps.setLong(i, toNumber(v).longValue());
		case Types.REAL:
			return (ps, v) -> ps.setFloat(i, toNumber(v).floatValue());
		case Types.FLOAT:
		case Types.DOUBLE:
			return (ps, v) -> ps.setDouble(i, toNumber(v).doubleValue());
		case Types.DECIMAL:
		case Types.NUMERIC:
			// Text goes through BigDecimal's string constructor, so a Double 0.1 becomes exactly
			// 0.1 via toString; non-numeric text throws NumberFormatException.
			return (ps, v) -> ps.setBigDecimal(i, v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim()));
		case Types.DATE:
			if (dateAsTimestamp)
				return (ps, v) -> ps.setTimestamp(i, toTimestamp(v));
			return (ps, v) -> ps.setDate(i, toDate(v));
		case Types.TIME:
			return (ps, v) -> ps.setTime(i, toTime(v));
		case Types.TIMESTAMP:
			return (ps, v) -> ps.setTimestamp(i, toTimestamp(v));
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			// The value must already be a byte array; anything else fails with ClassCastException.
			return (ps, v) -> ps.setBytes(i, (byte[]) v);
		case Types.BLOB:
			return (ps, v) -> {
				// A Blob passes through as is; any other value is cast to a byte array.
				if (v instanceof Blob)
					ps.setBlob(i, (Blob) v);
				else
					ps.setBytes(i, (byte[]) v);
			};
		case Types.CLOB:
			return (ps, v) -> {
				if (v instanceof Clob)
					ps.setClob(i, (Clob) v);
				else
					ps.setString(i, v.toString());
			};
		case Types.NCLOB:
			return (ps, v) -> {
				if (v instanceof NClob)
					ps.setNClob(i, (NClob) v);
				else
					ps.setNString(i, v.toString());
			};
		case Types.SQLXML:
			return (ps, v) -> ps.setSQLXML(i, (SQLXML) v);
		case Types.ARRAY:
			return (ps, v) -> ps.setArray(i, (Array) v);
		case Types.REF:
			return (ps, v) -> ps.setRef(i, (Ref) v);
		case Types.ROWID:
			return (ps, v) -> ps.setRowId(i, (RowId) v);
		case Types.DATALINK:
			return (ps, v) -> ps.setURL(i, (URL) v);
		default:
			// NULL, OTHER, JAVA_OBJECT, DISTINCT, STRUCT, REF_CURSOR and the types with a time zone
			// are handed to the driver with their type
			return (ps, v) -> ps.setObject(i, v, type);
		}
	}

	/**
	 * Numbers pass unchanged; anything else is parsed from its trimmed text, e.g. " 42 " gives
	 * BigDecimal 42, and bad text throws NumberFormatException.
	 */
	private static Number toNumber(Object value)
	{
		return value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
	}

	/**
	 * Booleans pass through; numbers are true when nonzero, so 0.5 is true; text is true for "1"
	 * or for "true" in any case, so "yes" is false.
	 */
	private static boolean toBoolean(Object value)
	{
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		String text = value.toString().trim();
		return "1".equals(text) || Boolean.parseBoolean(text); //$NON-NLS-1$
	}

	private static Timestamp toTimestamp(Object value)
	{
		if (value instanceof Timestamp)
			return (Timestamp) value;
		if (value instanceof java.util.Date)
			return new Timestamp(((java.util.Date) value).getTime());
		if (value instanceof LocalDateTime)
			return Timestamp.valueOf((LocalDateTime) value);
		if (value instanceof LocalDate)
			return Timestamp.valueOf(((LocalDate) value).atStartOfDay());
		if (value instanceof Instant)
			return Timestamp.from((Instant) value);
		// This last case needs JDBC timestamp escape text yyyy-[m]m-[d]d hh:mm:ss[.f...]; text
		// holding only a date throws IllegalArgumentException.
		return Timestamp.valueOf(value.toString().trim());
	}

	private static Date toDate(Object value)
	{
		if (value instanceof Date)
			return (Date) value;
		if (value instanceof LocalDate)
			return Date.valueOf((LocalDate) value);
		// Text must be in yyyy-[m]m-[d]d form, else IllegalArgumentException is thrown.
		if (value instanceof String)
			return Date.valueOf(((String) value).trim());
		// Other values, including Timestamp and java.util.Date, go through toTimestamp and keep
		// only their local date, dropping the time of day.
		return Date.valueOf(toTimestamp(value).toLocalDateTime().toLocalDate());
	}

	private static Time toTime(Object value)
	{
		if (value instanceof Time)
			return (Time) value;
		if (value instanceof LocalTime)
			return Time.valueOf((LocalTime) value);
		if (value instanceof String)
			return Time.valueOf(((String) value).trim());
		// Other values go through toTimestamp and keep the local time of day; Time.valueOf drops
		// any fractional seconds.
		return Time.valueOf(toTimestamp(value).toLocalDateTime().toLocalTime());
	}
}

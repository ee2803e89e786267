/*
 * Presents rows taken one at a time from a queue as a read-only JDBC result set. next() takes the
 * next FifoRow from the queue and makes it the current row. Every typed getter reads the raw value
 * through doGetObject, which needs a current row and records whether the value was null. The
 * getter then converts the value by its runtime class (numbers, text, byte arrays, streams, LOBs,
 * temporal types), or else parses the value's string form. Label-based getters resolve the label
 * through findColumn, which caches label-to-index lookups built from the result set metadata.
 */
package com.zenriza.runtime.api.impl.jdbc.fifo;

import com.zenriza.runtime.api.impl.jdbc.JdbcPreparedStatementToResultSet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tools.ant.util.ReaderInputStream;

public abstract class FifoResultSet extends ResultSetImpl {
    /**
     * Cleared by close(). After that, the call to take() in next() fails, and that failure is
     * rethrown as an SQLException.
     */
    private BlockingQueueWithWait<FifoRow> queue = null;
    private static final Logger LOGGER = LogManager.getLogger(FifoResultSet.class);
    /**
     * Set by every doGetObject call, so it reflects the last column read. Some getters call
     * doGetObject again through getString, but they read the same value, so the flag does not
     * change.
     */
    private boolean wasNull = false;

    public FifoResultSet(BlockingQueueWithWait<FifoRow> queue) {
        this.queue = queue;
    }
    /**
     * Caches label-to-index results so that each distinct label is resolved against the metadata
     * only once.
     */
    private final Map<String, Integer> index = new HashMap<>();
    private Function<String, Integer> columnIndexFunction = null;

    /**
     * Built lazily on the first label lookup because it needs getMetaData(). It is then reused for
     * the life of this result set.
     */
    private Function<String, Integer> getColumnIndexFunction()
            throws SQLException {
        if (columnIndexFunction == null) {
            columnIndexFunction = new JdbcPreparedStatementToResultSet.ColumnIndexFunction(getMetaData());
        }
        return columnIndexFunction;
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        try {
            // The function runs only for labels not yet cached. An IllegalArgumentException from
            // it means the label is unknown. An IllegalStateException that wraps an SQLException
            // is unwrapped so the original SQL error reaches the caller.
            return index.computeIfAbsent(columnLabel, getColumnIndexFunction());
        } catch (IllegalArgumentException e) {
            throw new SQLDataException(Messages.getString("FifoResultSet.0") + columnLabel
                    + Messages.getString("FifoResultSet.1"));
        } catch (IllegalStateException e) {
            if (e.getCause() instanceof SQLException) {
                throw (SQLException) e.getCause();
            }
            throw new SQLException(e);
        }
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        // Chooses the typed getter from the declared SQL type. Primitive getters return 0 or false
        // for SQL NULL, so a null INTEGER column comes back as Integer 0 and only wasNull() tells
        // the two apart.
        int type = getMetaData().getColumnType(columnIndex);

        switch (type) {
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.LONGNVARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
                return getString(columnIndex);
            case Types.TINYINT:
                return getByte(columnIndex);
            case Types.INTEGER:
                return getInt(columnIndex);
            case Types.SMALLINT:
                return getShort(columnIndex);
            case Types.DOUBLE:
            case Types.FLOAT:
                return getDouble(columnIndex);
            case Types.REAL:
                return getFloat(columnIndex);
            case Types.BIGINT:
                return getLong(columnIndex);
            case Types.BOOLEAN:
            case Types.BIT:
                return getBoolean(columnIndex);
            case Types.DECIMAL:
            case Types.NUMERIC:
                return getBigDecimal(columnIndex);
            case Types.DATE:
                return getDate(columnIndex);
            case Types.TIME:
                return getTime(columnIndex);
            case Types.TIMESTAMP:
                return getTimestamp(columnIndex);
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return getBytes(columnIndex);
            case Types.ROWID:
                return getRowId(columnIndex);
            case Types.SQLXML:
                return getSQLXML(columnIndex);
            case Types.BLOB:
                return getBlob(columnIndex);
            case Types.CLOB:
            case Types.NCLOB:
                return getClob(columnIndex);
            // Untyped columns return the stored value as is, except InetAddress, which becomes
            // text.
            case Types.OTHER:
            case Types.JAVA_OBJECT:
                return doGetObject(columnIndex);
            default:
                // Any type code not listed above is rejected, for example Types.ARRAY or
                // Types.STRUCT.
                throw new SQLDataException(Messages.getString("FifoResultSet.2")
                        + getMetaData().getColumnType(columnIndex)
                        + Messages.getString("FifoResultSet.3"));
        }
    }

    /**
     * Central raw read used by every getter. checkRow fails before the first next(), after next()
     * returned false, and after close(). The 1-based index is passed to FifoRow, which maps it to
     * array slot index-1.
     */
    private Object doGetObject(int columnIndex) throws SQLException {
        checkRow();

        Object object = currentRow.getObject(columnIndex);
        wasNull = (object == null);

        if(object instanceof InetAddress) {
            // addresses are exposed as their textual form
            return((InetAddress)object).getHostAddress();
        }
        return object;

    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        // Null gives 0. A Number is narrowed by intValue, so Long 4294967297 gives 1 and Double
        // 3.9 gives 3. Anything else is parsed from its string form: "42" gives 42, while "4.2"
        // raises SQLDataException.
        Object object = doGetObject(columnIndex);

        if (object == null) {
            return 0;
        }
        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        try {
            return Integer.parseInt(getString(columnIndex));
        } catch (NumberFormatException e) {
            throw new SQLDataException(object + " cannot be converted as int", e);
        }
    }

    @Override
    public int getInt(final String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }
    @Override
    public long getLong(int columnIndex) throws SQLException {
        // Same conversion rules as getInt, with longValue and Long.parseLong.
        Object object = doGetObject(columnIndex);

        if (object == null) {
            return 0;
        }
        if (object instanceof Number) {
            return ((Number) object).longValue();
        }
        try {
            return Long.parseLong(getString(columnIndex));
        } catch (NumberFormatException e) {
            throw new SQLDataException(object + " cannot be converted as int", e);
        }
    }

    @Override
    public long getLong(final String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }
    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        // Conversion is chosen by runtime class, in this order. A String is encoded with the
        // platform default charset. A stored InputStream or Reader is read to its end, so a second
        // read of the same column sees nothing left. Clob and Blob streams are closed after
        // copying. The fallback encodes toString(), so Integer 12 gives the bytes of "12".
        Object object = doGetObject(columnIndex);

        if (object == null) {
            return null;
        }
        if (object instanceof byte[]) {
            return (byte[]) object;
        }
        if (object instanceof String) {
            return ((String) object).getBytes();
        }
        if (object instanceof InputStream) {
            try {
                return IOUtils.toByteArray((InputStream) object);
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        if (object instanceof Reader) {
            try {
                return IOUtils.toByteArray((Reader) object, Charset.defaultCharset());
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        if (object instanceof Clob) {
            try (InputStream stream = ((Clob) object).getAsciiStream()) {
                return IOUtils.toByteArray(stream);
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        if (object instanceof Blob) {
            try (InputStream stream = ((Blob) object).getBinaryStream()) {
                return IOUtils.toByteArray(stream);
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        return object.toString().getBytes();
    }

    @Override
    public byte[] getBytes(final String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }
    /**
     * Set by next() and cleared by close(). isEndMessage compares it by identity with the shared
     * end sentinel.
     */
    FifoRow currentRow = null;

    private void checkRow() throws SQLException {
        if (currentRow == null) {
            throw new SQLException(Messages.getString("FifoResultSet.4"));
        }
    }
    @Override
    public String getString(final int columnIndex) throws SQLException {
        // A byte[] value is decoded with the platform default charset. Stream and Reader values
        // are consumed in the same way as in getBytes. A Clob is read through its character stream
        // and a Blob through its binary stream, and each stream is closed afterwards.
        Object object = doGetObject(columnIndex);

        if (object == null) {
            return null;
        }

        if (object instanceof byte[]) {
            return new String((byte[]) object);
        }
        if (object instanceof Reader) {
            try {
                return IOUtils.toString((Reader) object);
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        if (object instanceof InputStream) {
            try {
                return IOUtils.toString((InputStream) object, Charset.defaultCharset());
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        if (object instanceof Clob) {
            try (Reader reader = ((Clob) object).getCharacterStream()) {
                return IOUtils.toString(reader);
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        if (object instanceof Blob) {
            try (InputStream stream = ((Blob) object).getBinaryStream()) {
                return IOUtils.toString(stream, Charset.defaultCharset());
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        return object.toString();

    }

    @Override
    public String getString(final String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    /**
     * Set once and never reset. close() may be called repeatedly, and each call clears the row and
     * queue again.
     */
    boolean isClosed = false;

    @Override
    public void close() throws SQLException {
        if (!isClosed) {
            isClosed = true;
        }
        currentRow = null;
        queue = null;
    }

    @Override
    synchronized public boolean next() throws SQLException {
        try {
            currentRow = queue.take();
        } catch (Exception e1) {
            throw new SQLException(e1);
        }
        if (currentRow != null) {
            return true;
        }
        return false;

    }

    /**
     * Ignored. Rows arrive only as the queue supplies them.
     */
    @Override
    public void setFetchSize(final int rows) throws SQLException {
    }

    @Override
    public boolean wasNull() throws SQLException {
        return wasNull;
    }

    @Override
    public double getDouble(int index) throws SQLException {
        Object object = doGetObject(index);

        if (object == null) {
            return 0;
        }
        if (object instanceof Number) {
            return ((Number) object).doubleValue();
        }
        try {
            return Double.parseDouble(getString(index));
        } catch (NumberFormatException e) {
            throw new SQLDataException(object + " cannot be converted as double", e);
        }
    }

    /**
     * Accepts only Boolean values or values whose string form is exactly "0" or "1". Integer 1
     * gives true, while Integer 2, "true" and BigDecimal 1.0 (string "1.0") all raise
     * SQLDataException.
     */
    @Override
    public boolean getBoolean(final int index) throws SQLException {
        Object object = doGetObject(index);
        if (object == null) {
            return false;
        }
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        String valAsString = getString(index);
        if ("0".equals(valAsString)) {
            return false;
        }
        if ("1".equals(valAsString)) {
            return true;
        }
        throw new SQLDataException(object + " cannot be converted as boolean");
    }

    @Override
    public BigDecimal getBigDecimal(int index) throws SQLException {
        // Numbers that are not BigDecimal go through their string form. For example, Double 0.1
        // becomes BigDecimal 0.1 rather than its exact binary expansion.
        Object object = doGetObject(index);
        if (object == null) {
            return null;
        }
        if (object instanceof BigDecimal) {
            return (BigDecimal) object;
        }
        try {
            return new BigDecimal(getString(index));
        } catch (NumberFormatException e) {
            throw new SQLDataException(object + " cannot be converted as number", e);
        }
    }

    /**
     * An OffsetTime is shifted to the offset the system default zone has now. For example,
     * 10:00+02:00 with a local offset of +01:00 gives 09:00. The string fallback requires the
     * hh:mm:ss form.
     */
    @Override
    public Time getTime(final int index) throws SQLException {

        Object object = doGetObject(index);
        if (object == null) {
            return null;
        }
        if (object instanceof LocalTime) {
            return Time.valueOf((LocalTime) object);
        }
        if (object instanceof OffsetTime) {
            return Time.valueOf(((OffsetTime) object).withOffsetSameInstant(OffsetTime.now().getOffset()).toLocalTime());
        }
        if (object instanceof Time) {
            return (Time) object;
        }
        try {
            return Time.valueOf(getString(index));
        } catch (IllegalArgumentException e) {
            throw new SQLDataException(object + " cannot be converted as Time", e);
        }
    }

    /**
     * Timestamp is tested before Date because Timestamp extends Date. Rebuilding it from getTime()
     * would keep only millisecond precision. A ZonedDateTime gives its wall time in the system
     * default zone, and a LocalDate gives midnight. The string fallback needs the JDBC timestamp
     * escape form (date, space, hh:mm:ss with optional fraction).
     */
    @Override
    public Timestamp getTimestamp(final int index) throws SQLException {
        Object object = doGetObject(index);
        if (object == null) {
            return null;
        }

        if (object instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) object);
        }
        if (object instanceof ZonedDateTime) {
            return Timestamp.valueOf(((ZonedDateTime) object).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime());
        }
        if (object instanceof Instant) {
            return Timestamp.from((Instant) object);
        }
        if (object instanceof Timestamp) {
            return (Timestamp) object;
        }
        if (object instanceof Date) {
            return new Timestamp(((Date) object).getTime());
        }
        if (object instanceof LocalDate) {
            return Timestamp.valueOf(((LocalDate) object).atStartOfDay());
        }
        try {
            return Timestamp.valueOf(getString(index));
        } catch (IllegalArgumentException e) {
            throw new SQLDataException(object + " cannot be converted as Timestamp", e);
        }
    }

    /**
     * java.sql.Date is tested before java.util.Date so it is returned unchanged. An Instant keeps
     * its full millisecond value rather than being cut to midnight. The string fallback needs the
     * yyyy-[m]m-[d]d form.
     */
    @Override
    public java.sql.Date getDate(final int index) throws SQLException {
        Object object = doGetObject(index);
        if (object == null) {
            return null;
        }

        if (object instanceof LocalDate) {
            return java.sql.Date.valueOf((LocalDate) object);
        }
        if (object instanceof Instant) {
            return new java.sql.Date(Date.from((Instant) object).getTime());
        }
        if (object instanceof java.sql.Date) {
            return (java.sql.Date) object;
        }
        if (object instanceof Date) {
            return new java.sql.Date(((Date) object).getTime());
        }
        if (object instanceof LocalDateTime) {
            return java.sql.Date.valueOf(((LocalDateTime) object).toLocalDate());
        }
        try {
            return java.sql.Date.valueOf(getString(index));
        } catch (IllegalArgumentException e) {
            throw new SQLDataException(object + " cannot be converted as Date", e);
        }
    }

    /**
     * Returns the stored stream itself, so reading it consumes the row's value. A Reader is
     * re-encoded by Ant's ReaderInputStream, and other values are encoded from toString() with the
     * default charset.
     */
    @Override
    public InputStream getBinaryStream(int index) throws SQLException {
        Object object = doGetObject(index);
        if (object == null) {
            return null;
        }
        if (object instanceof InputStream) {
            return (InputStream) object;
        }
        if (object instanceof byte[]) {
            return new ByteArrayInputStream((byte[]) object);
        }
        if (object instanceof Blob) {
            return ((Blob) object).getBinaryStream();
        }
        if (object instanceof Clob) {
            return ((Clob) object).getAsciiStream();
        }
        if (object instanceof Reader) {
            return new ReaderInputStream((Reader) object);
        }
        return IOUtils.toInputStream(object.toString(), Charset.defaultCharset());

    }

    @Override
    public InputStream getBinaryStream(final String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    /**
     * Delegates to getBinaryStream, so no ASCII conversion is applied.
     */
    @Override
    public InputStream getAsciiStream(final int columnIndex) throws SQLException {
        return getBinaryStream(columnIndex);
    }

    @Override
    public InputStream getAsciiStream(final String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(final String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    /**
     * Only values that are already Blob are accepted. A byte[] value raises SQLDataException.
     */
    @Override
    public Blob getBlob(final int columnIndex) throws SQLException {
        Object object = doGetObject(columnIndex);
        if (object == null) {
            return null;
        }
        if (object instanceof Blob) {
            return (Blob) object;
        }
        throw new SQLDataException(object + " cannot be converted as Blob");
    }

    @Override
    public Blob getBlob(final String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(final String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    /**
     * Byte arrays, InputStreams and Blob streams are decoded with the platform default charset. A
     * stored Reader is returned itself, so reading it consumes the value.
     */
    @Override
    public Reader getCharacterStream(final int columnIndex) throws SQLException {
        Object object = doGetObject(columnIndex);
        if (object == null) {
            return null;
        }

        if (object instanceof Reader) {
            return (Reader) object;
        }
        if (object instanceof byte[]) {
            return new StringReader(new String((byte[]) object));
        }
        if (object instanceof Clob) {
            return ((Clob) object).getCharacterStream();
        }
        if (object instanceof InputStream) {
            return new InputStreamReader((InputStream) object);
        }
        if (object instanceof Blob) {
            return new InputStreamReader(((Blob) object).getBinaryStream());
        }
        return new StringReader(object.toString());

    }

    @Override
    public Reader getCharacterStream(final String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    /**
     * Only values that are already Clob are accepted. Strings raise SQLDataException.
     */
    @Override
    public Clob getClob(final int columnIndex) throws SQLException {
        Object object = doGetObject(columnIndex);
        if (object == null) {
            return null;
        }
        if (object instanceof Clob) {
            return (Clob) object;
        }
        throw new SQLDataException(object + " cannot be converted as Clob");

    }

    @Override
    public Clob getClob(final String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    @Override
    public java.sql.Date getDate(final String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    /**
     * The calendar argument is ignored.
     */
    @Override
    public java.sql.Date getDate(final int columnIndex, final Calendar cal)
            throws SQLException {
        return getDate(columnIndex);
    }

    @Override
    public java.sql.Date getDate(final String columnLabel, final Calendar cal)
            throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    @Override
    public double getDouble(final String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public Time getTime(final String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    /**
     * Offsets come from the rules for the current instant, not for the value. An OffsetTime is
     * moved to the calendar zone's offset. Other values are first read as a local Time, placed at
     * the system's current offset, and then shifted. With a system offset of +00:00 and a calendar
     * offset of +02:00, 12:00 becomes 14:00.
     */
    @Override
    public Time getTime(final int columnIndex, final Calendar cal) throws SQLException {
        if (cal == null) {
            return getTime(columnIndex);
        }
        Object object = doGetObject(columnIndex);
        if (object == null) {
            return null;
        }
        if (object instanceof OffsetTime) {
            return Time.valueOf(((OffsetTime) object).withOffsetSameInstant(cal.getTimeZone().toZoneId().getRules().getOffset(Instant.now())).toLocalTime());
        }
        return Time.valueOf(getTime(columnIndex).toLocalTime().atOffset(OffsetTime.now().getOffset()).withOffsetSameInstant(cal.getTimeZone().
                toZoneId().getRules().getOffset(Instant.now())).toLocalTime());
    }

    @Override
    public Time getTime(final String columnLabel, final Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    @Override
    public Timestamp getTimestamp(final String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    /**
     * A ZonedDateTime is re-expressed as wall time in the calendar's zone. Other values are read
     * as a local timestamp, interpreted in the system default zone and converted. With a system
     * zone at UTC and a calendar zone at +01:00, 10:00 becomes 11:00.
     */
    @Override
    public Timestamp getTimestamp(final int columnIndex, final Calendar cal) throws SQLException {
        if (cal == null) {
            return getTimestamp(columnIndex);
        }
        Object object = doGetObject(columnIndex);
        if (object == null) {
            return null;
        }
        if (object instanceof ZonedDateTime) {
            return Timestamp.valueOf(((ZonedDateTime) object).withZoneSameInstant(cal.getTimeZone().toZoneId()).toLocalDateTime());
        }
        return Timestamp.valueOf(getTimestamp(columnIndex).toLocalDateTime().atZone(ZoneId.systemDefault()).withZoneSameInstant(
                cal.getTimeZone().toZoneId()).toLocalDateTime());
    }

    @Override
    public Timestamp getTimestamp(final String columnLabel, final Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }


    /**
     * The sentinel is a non-null row, so next() returns true when it is taken. Callers use this
     * method to detect the end marker.
     */
    public boolean isEndMessage() {
        if (currentRow == JdbcPreparedStatementToResultSet.endMessage)
            return true;
        return false;
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {

        // Number values are narrowed modulo 256, so Integer 300 gives 44. The string "300" is out
        // of range for Byte.parseByte and raises SQLDataException.
        Object object = doGetObject(columnIndex);

        if (object == null) {
            return 0;
        }
        if (object instanceof Number) {
            return ((Number) object).byteValue();
        }
        try {
            return Byte.parseByte(getString(columnIndex));
        } catch (NumberFormatException e) {
            throw new SQLDataException(object + " cannot be converted as byte", e);
        }
    }

    @Override
    public byte getByte(final String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));

    }

    @Override
    public short getShort(int columnIndex) throws SQLException {

        // Number values are narrowed modulo 65536, so Integer 70000 gives 4464. An out-of-range
        // string raises SQLDataException.
        Object object = doGetObject(columnIndex);

        if (object == null) {
            return 0;
        }
        if (object instanceof Number) {
            return ((Number) object).shortValue();
        }
        try {
            return Short.parseShort(getString(columnIndex));
        } catch (NumberFormatException e) {
            throw new SQLDataException(object + " cannot be converted as short", e);
        }
    }

    @Override
    public short getShort(final String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));

    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {

        // A Double is rounded to float precision. Strings such as "1e3" parse to 1000.0.
        Object object = doGetObject(columnIndex);

        if (object == null) {
            return 0;
        }
        if (object instanceof Number) {
            return ((Number) object).floatValue();
        }
        try {
            return Float.parseFloat(getString(columnIndex));
        } catch (NumberFormatException e) {
            throw new SQLDataException(object + " cannot be converted as float", e);
        }
    }

    @Override
    public float getFloat(final String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));

    }
}

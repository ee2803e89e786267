/*
 * Holds column descriptions in memory and serves them through both the JDBC ResultSetMetaData and
 * ParameterMetaData interfaces, so one list describes both result columns and statement
 * parameters. Callers address columns 1-based as in JDBC, and they are stored 0-based in md. The
 * setters grow the list as needed, and the type can be given as a JDBC type code or as its name;
 * codes outside the accepted set are rejected. Most other queries return fixed answers: read-only,
 * not searchable, unsigned, scale 0, Java class String.
 */
package com.zenriza.runtime.api.impl.jdbc.fifo;

import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class ColumnMetadata implements ResultSetMetaData, ParameterMetaData {

	/**
	 * Record for one column. Until set, the type is VARCHAR, the precision is 0, the name is null
	 * and the column is not case sensitive.
	 */
	private class MetadataColumn {
		String name;
		int precision;
		public int type = Types.VARCHAR;
		private boolean caseSensitive;

		public String getColumnLabel() {
			return name;
		}

		public String getColumnName() {
			return name;
		}

		public int getColumnType() {
			return type;
		}

		/**
		 * Only BIGINT, INTEGER and VARCHAR have names here. Every other code, even one accepted by
		 * setColumnType, gets the fallback string.
		 */
		public String getColumnTypeName() {
			if (type == Types.BIGINT) {
				return "BIGINT";
			} else if (type == Types.INTEGER) {
				return "INTEGER";
			} else if (type == Types.VARCHAR) {
				return "VARCHAR";
			} else {
				return "UNKNOW";
			}
		}

		/**
		 * The display size is always the stored precision.
		 */
		public int getColumnDisplaySize() {
			return getPrecision();
		}

		public int getPrecision() {
			return precision;
		}

	}

	final List<MetadataColumn> md = new ArrayList<MetadataColumn>();

	/**
	 * Maps a 1-based JDBC position to a list index. Position 0, or one past the stored columns,
	 * throws IndexOutOfBoundsException.
	 */
	private MetadataColumn getColumn(int position) {
		return md.get(position - 1);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public int getColumnCount() throws SQLException {
		return md.size();
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		return getColumn(column).caseSensitive;
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		// Every column is reported nullable. This ParameterMetaData constant has the same value as
		// ResultSetMetaData.columnNullable, so it serves both interfaces.
		return ParameterMetaData.parameterNullable;
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		return false;
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		return getColumn(column).getColumnDisplaySize();
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		return getColumn(column).getColumnLabel();
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return getColumn(column).getColumnName();
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		return null;
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		return getColumn(column).getPrecision();
	}

	@Override
	public int getScale(int column) throws SQLException {
		return 0;
	}

	@Override
	public String getTableName(int column) throws SQLException {
		return null;
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		return null;
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		return getColumn(column).getColumnType();
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		return getColumn(column).getColumnTypeName();
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		return true;
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		// String is reported whatever the column's type code.
		return String.class.getName();
	}

	@Override
	public int getParameterCount() throws SQLException {
		// The parameter view reuses the same column list, so the parameter count equals the column
		// count.
		return getColumnCount();
	}

	@Override
	public int getParameterType(int column) throws SQLException {
		return getColumnType(column);
	}

	@Override
	public String getParameterTypeName(int column) throws SQLException {
		return getColumnTypeName(column);
	}

	@Override
	public String getParameterClassName(int column) throws SQLException {
		return getColumnClassName(column);
	}

	@Override
	public int getParameterMode(int column) throws SQLException {
		// Every parameter is reported as IN/OUT.
		return ParameterMetaData.parameterModeInOut;
	}

	/**
	 * Adds at most one entry per call, so columns must be created in order. Example: with 2
	 * columns, index 3 adds a third, but index 5 also adds only a third, and the following
	 * getColumn(5) throws.
	 */
	private void computeMdSize(int index) {
		if (index > this.md.size()) {
			this.md.add(new MetadataColumn());
		}
	}

	/**
	 * The flag stored here is what isCaseSensitive returns for the column.
	 */
	public void setColumnName(int column, String columnName, boolean caseSensitive) {
		computeMdSize(column);
		getColumn(column).name = columnName;
		getColumn(column).caseSensitive = caseSensitive;
	}

	public void setColumnPrecision(int column, int precision) {
		computeMdSize(column);
		getColumn(column).precision = precision;
	}

	/**
	 * Matches exact, case-sensitive names only. A null type throws NullPointerException, and an
	 * unknown name throws with text from Messages around the given name.
	 */
	private static int convertStringTypeToInt(String type) throws SQLFeatureNotSupportedException {
		if (type.equals("ARRAY")) {
			return Types.ARRAY;
		}
		if (type.equals("BIGINT")) {
			return Types.BIGINT;
		}
		if (type.equals("BINARY")) {
			return Types.BINARY;
		}
		if (type.equals("BIT")) {
			return Types.BIT;
		}
		if (type.equals("BLOB")) {
			return Types.BLOB;
		}
		if (type.equals("BOOLEAN")) {
			return Types.BOOLEAN;
		}
		if (type.equals("CHAR")) {
			return Types.CHAR;
		}
		if (type.equals("CLOB")) {
			return Types.CLOB;
		}
		if (type.equals("DATALINK")) {
			return Types.DATALINK;
		}
		if (type.equals("DATE")) {
			return Types.DATE;
		}
		if (type.equals("DECIMAL")) {
			return Types.DECIMAL;
		}
		if (type.equals("DISTINCT")) {
			return Types.DISTINCT;
		}
		if (type.equals("DOUBLE")) {
			return Types.DOUBLE;
		}
		if (type.equals("FLOAT")) {
			return Types.FLOAT;
		}
		if (type.equals("INTEGER")) {
			return Types.INTEGER;
		}
		if (type.equals("JAVA_OBJECT")) {
			return Types.JAVA_OBJECT;
		}
		if (type.equals("LONGNVARCHAR")) {
			return Types.LONGNVARCHAR;
		}
		if (type.equals("LONGVARCHAR")) {
			return Types.LONGVARCHAR;
		}
		if (type.equals("LONGVARBINARY")) {
			return Types.LONGVARBINARY;
		}
		if (type.equals("NCHAR")) {
			return Types.NCHAR;
		}
		if (type.equals("NCLOB")) {
			return Types.NCLOB;
		}
		if (type.equals("NULL")) {
			return Types.NULL;
		}
		if (type.equals("NUMERIC")) {
			return Types.NUMERIC;
		}
		if (type.equals("NVARCHAR")) {
			return Types.NVARCHAR;
		}
		if (type.equals("OTHER")) {
			return Types.OTHER;
		}
		if (type.equals("REAL")) {
			return Types.REAL;
		}
		if (type.equals("REF")) {
			return Types.REF;
		}
		if (type.equals("ROWID")) {
			return Types.ROWID;
		}
		if (type.equals("SMALLINT")) {
			return Types.SMALLINT;
		}
		if (type.equals("SQLXML")) {
			return Types.SQLXML;
		}
		if (type.equals("STRUCT")) {
			return Types.STRUCT;
		}
		if (type.equals("TIME")) {
			return Types.TIME;
		}
		if (type.equals("TIMESTAMP")) {
			return Types.TIMESTAMP;
		}
		if (type.equals("TINYINT")) {
			return Types.TINYINT;
		}
		if (type.equals("VARBINARY")) {
			return Types.VARBINARY;
		}
		if (type.equals("VARCHAR")) {
			return Types.VARCHAR;
		} else {
			throw new SQLFeatureNotSupportedException(Messages.getString("ColumnMetadata.0") + type + Messages.getString("ColumnMetadata.1")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * This overload does not grow the list, so the column must already exist through another
	 * setter or the String overload. Codes fall into three groups: a listed set that is refused, a
	 * listed set that is stored, and all other codes, which are refused by the default branch.
	 */
	public void setColumnType(int column, int type) throws SQLFeatureNotSupportedException {
		switch (type) {
		case Types.ARRAY:
		case Types.DATALINK:
		case Types.DISTINCT:
		case Types.NULL:
		case Types.REF:
		case Types.ROWID:
		case Types.SQLXML:
		case Types.STRUCT:
			throw new SQLFeatureNotSupportedException(Messages.getString("ColumnMetadata.2") + type + Messages.getString("ColumnMetadata.3")); //$NON-NLS-1$ //$NON-NLS-2$
		case Types.BIGINT:
		case Types.BINARY:
		case Types.BIT:
		case Types.BLOB:
		case Types.BOOLEAN:
		case Types.CHAR:
		case Types.CLOB:
		case Types.DATE:
		case Types.DECIMAL:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.INTEGER:
		case Types.JAVA_OBJECT:
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
		case Types.LONGVARBINARY:
		case Types.NCHAR:
		case Types.NCLOB:
		case Types.NUMERIC:
		case Types.NVARCHAR:
		case Types.OTHER:
		case Types.REAL:
		case Types.SMALLINT:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TINYINT:
		case Types.VARBINARY:
		case Types.VARCHAR:
			getColumn(column).type = type;
			break;
		default:
			throw new SQLFeatureNotSupportedException(Messages.getString("ColumnMetadata.4") + type + Messages.getString("ColumnMetadata.5")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setColumnType(int column, String type) throws SQLFeatureNotSupportedException {
		// The list grows before conversion, so an unknown type name still leaves a new VARCHAR
		// column behind.
		computeMdSize(column);
		setColumnType(column, convertStringTypeToInt(type));
	}
}

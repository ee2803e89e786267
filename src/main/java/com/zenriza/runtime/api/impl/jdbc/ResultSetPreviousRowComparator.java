/*
 * Detects whether the key columns of the cursor's current row equal those of the last remembered
 * row, so a caller walking a ResultSet can spot key breaks. Keys are declared first by column
 * position, and each gets a cell reader built from the column's metadata and the date-as-timestamp
 * flag. compare() reads the keys through those readers and keeps their values as the baseline for
 * the next call. A non-empty values map marks that compare() has run, and after that no new key
 * may be declared.
 */
package com.zenriza.runtime.api.impl.jdbc;

import com.zenriza.engine.core.actionCodes.convert.JdbcConverter;
import com.zenriza.engine.core.api.impl.CellMapProperties;
import com.zenriza.engine.core.api.impl.jdbc.JdbcReaderProperties;
import com.zenriza.engine.core.jdbc.IResultSetPreviousRowComparator;
import com.zenriza.runtime.api.ICellReader;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Compare the current row to the previous row based on a key
public class ResultSetPreviousRowComparator implements
		IResultSetPreviousRowComparator {

	private ResultSet resultSet;
	private List<Integer> indexes;
	private Map<Integer, Object> values;
	private Map<Integer, ICellReader<ResultSet>> cellReaders;
	private boolean getDateAsTimestamp = false;

	public ResultSetPreviousRowComparator(ResultSet rs) {
		this.resultSet = rs;
		this.indexes = new ArrayList<>();
		this.cellReaders = new HashMap<>();
		this.values = new HashMap<>();
	}

	@Override
	public void declareKey(int columnPosition) throws EngineExceptionI {
		// The first compare() fills values, and a key added later would have no stored value to
		// match, so declaring is closed from then on.
		if (!this.values.isEmpty()) {
			throw new EngineExceptionI(
					"Cannot declare a new key after a first compare()");
		}
		// A repeated declaration is ignored, and keys are compared in the order they were first
		// declared.
		if (!indexes.contains(columnPosition)) {
			indexes.add(columnPosition);
		}

		// The flag is read here, so configureGetDateAsTimestamp must be called before declareKey
		// to affect a column's reader.
		if (!cellReaders.containsKey(columnPosition)) {
			try {
				CellMapProperties cellMapProperties = new CellMapProperties();
				cellMapProperties.sourceIndex = columnPosition;
				cellMapProperties.sourceName = this.resultSet.getMetaData()
						.getColumnLabel(columnPosition);
				cellMapProperties.sourceType = this.resultSet.getMetaData()
						.getColumnType(columnPosition);

				JdbcReaderProperties sourceProperties = new JdbcReaderProperties();
				sourceProperties.setDateAsTimestamp(this.getDateAsTimestamp);

				cellReaders.put(columnPosition,
						JdbcConverter.getResultSetCellReader(cellMapProperties,
								sourceProperties));
			} catch (Exception e) {
				throw new EngineExceptionI(e);
			}
		}

	}

	@Override
	public boolean compare() throws EngineExceptionI {
		// 1. compare new values
		boolean keysAreEqual = true;
		// With no baseline yet, the first call returns false and stores every key.
		if (this.values.isEmpty())
			keysAreEqual = false;
		// Once a key differs, later keys are no longer compared and are only stored. Example: keys
		// [1,2], stored (A,X), current row (A,Y): key 1 matches, key 2 differs and Y is stored, so
		// the result is false and the baseline becomes (A,Y).
		for (int index : indexes) {
			if (keysAreEqual) {
				keysAreEqual = compareValue(index);
			}
			if (!keysAreEqual) {
				setValue(index);
			}
		}

		return keysAreEqual;
	}

	private void setValue(int index) throws EngineExceptionI {
		try {
			this.values.put(index, getValue(index));
		} catch (Exception e) {
			throw new EngineExceptionI(e);
		}
	}

	/**
	 * Two nulls count as equal, and a null against a value does not.
	 */
	private boolean compareValue(int index) throws EngineExceptionI {
		Object newValue;
		try {
			newValue = getValue(index);
		} catch (Exception e) {
			throw new EngineExceptionI(e);
		}
		Object oldValue = values.get(index);

		// case 2 values are null
		if (newValue == null && oldValue == null) {
			return true;
		}

		// case one of the value is null
		if (newValue == null || oldValue == null) {
			return false;
		}

		// case 2 values are byte[]
		if (newValue instanceof byte[] && oldValue instanceof byte[]) {
			// The equals method on arrays tests identity, so byte arrays are compared by content.
			return Arrays.equals((byte[]) newValue, (byte[]) oldValue);

		}

		// default case
		return newValue.equals(oldValue);

	}

	/**
	 * Called only for declared indexes, each of which got a reader in declareKey.
	 */
	private Object getValue(int index) throws Exception {
		return cellReaders.get(index).read(resultSet);
	}

	public void configureGetDateAsTimestamp(boolean getDateAsTimestamp) {
		this.getDateAsTimestamp = getDateAsTimestamp;
	}

}

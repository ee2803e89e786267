/*
 * Tests whether the current rows of two ResultSets agree on a list of paired key columns. Each
 * declared pair appends one reader per side, so index i in the left and right lists always refers
 * to the same pair. Pairs can be declared by position, by two names, or by one name shared by both
 * sides, and the name forms resolve to positions with findColumn. compare() reads the pairs in
 * declaration order and stops reading once a pair differs. Each side has its own date-as-timestamp
 * flag.
 */
package com.zenriza.runtime.api.impl.jdbc;

import com.zenriza.engine.core.actionCodes.convert.JdbcConverter;
import com.zenriza.engine.core.api.impl.CellMapProperties;
import com.zenriza.engine.core.api.impl.jdbc.JdbcReaderProperties;
import com.zenriza.engine.core.jdbc.IResultSetsKeyPairComparator;
import com.zenriza.runtime.api.ICellReader;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//Compare two resultSets : key1 from resultSet1 (left) and key2 from resultSet2 (right)
public class ResultSetsKeyPairComparator implements IResultSetsKeyPairComparator {

	private ResultSet resultSetLeft;
	private ResultSet resultSetRight;
	
	private List<ICellReader<ResultSet>> cellReadersLeft;
	private List<ICellReader<ResultSet>> cellReadersRight;
	private boolean getDateAsTimestampLeft = false;
	private boolean getDateAsTimestampRight = false;

	public ResultSetsKeyPairComparator(ResultSet left, ResultSet right) 
	{
		this.resultSetLeft = left;
		this.resultSetRight = right;
		this.cellReadersLeft = new ArrayList<>();
		this.cellReadersRight = new ArrayList<>();
	}

	@Override
	public void declareKeyPairByPosition(int columnPositionLeft, int columnPositionRight) throws EngineExceptionI 
	{
		try 
		{
			CellMapProperties cellMapPropertiesLeft = new CellMapProperties();
			cellMapPropertiesLeft.sourceIndex = columnPositionLeft;
			cellMapPropertiesLeft.sourceName = this.resultSetLeft.getMetaData().getColumnLabel(columnPositionLeft);
			cellMapPropertiesLeft.sourceType = this.resultSetLeft.getMetaData().getColumnType(columnPositionLeft);

			JdbcReaderProperties sourcePropertiesLeft = new JdbcReaderProperties();
			// The left flag is read now, so configureGetDateAsTimestampLeft only affects pairs
			// declared after it.
			sourcePropertiesLeft.setDateAsTimestamp(this.getDateAsTimestampLeft);

			ICellReader<ResultSet> cellReaderLeft = JdbcConverter.getResultSetCellReader(cellMapPropertiesLeft, sourcePropertiesLeft);
			
			CellMapProperties cellMapPropertiesRight = new CellMapProperties();
			cellMapPropertiesRight.sourceIndex = columnPositionRight;
			cellMapPropertiesRight.sourceName = this.resultSetRight.getMetaData().getColumnLabel(columnPositionRight);
			cellMapPropertiesRight.sourceType = this.resultSetRight.getMetaData().getColumnType(columnPositionRight);

			JdbcReaderProperties sourcePropertiesRight = new JdbcReaderProperties();
			// The right flag is read now, so configureGetDateAsTimestampRight only affects pairs
			// declared after it.
			sourcePropertiesRight.setDateAsTimestamp(this.getDateAsTimestampRight);

			ICellReader<ResultSet> cellReaderRight = JdbcConverter.getResultSetCellReader(cellMapPropertiesRight, sourcePropertiesRight);
			
			// The readers are appended only after this check, so a rejected pair leaves both lists
			// as they were. The exception is caught below and wrapped again in another
			// EngineExceptionI.
			if (cellMapPropertiesLeft.sourceType != cellMapPropertiesRight.sourceType) {
				throw new EngineExceptionI("Cannot compare two columns with different JDBC Types");
			}
			cellReadersLeft.add(cellReaderLeft);
			cellReadersRight.add(cellReaderRight);
		} 
		catch (Exception e) 
		{
			throw new EngineExceptionI(e);
		}
	}
	
	@Override
	public boolean compare() throws EngineExceptionI 
	{
		// 1. compare new values
		boolean ret = true;
		
		// With no pairs declared the loop does not run and the result is true. After the first
		// unequal pair, the rest are not read.
		for(int index = 0 ; index < cellReadersLeft.size() ; index++)
		{
			if (ret)
				ret = compareValues(index);
		}
		return ret;
	}

	/**
	 * Reads the same pair index on both sides. Two nulls are equal, one null is unequal, byte
	 * arrays are compared by content, and anything else uses equals.
	 */
	private boolean compareValues(int index) throws EngineExceptionI 
	{
		Object valueLeft, valueRight;
		try 
		{
			valueLeft = cellReadersLeft.get(index).read(resultSetLeft);
			valueRight = cellReadersRight.get(index).read(resultSetRight);
		} catch (Exception e) {
			throw new EngineExceptionI(e);
		}


		// case 1. Values are null
		if (valueLeft == null && valueRight == null) 
		{
			return true;
		}


		// case 2 One of the Values is null
		if (valueLeft == null || valueRight == null) 
		{
			return false;
		}
		

		// case 3 Values are byte[]
		if (valueLeft instanceof byte[] && valueRight instanceof byte[]) 
		{
			// Arrays are compared by content, because equals on arrays would only test identity.
			return Arrays.equals((byte[]) valueLeft, (byte[]) valueRight);
		}


		// default case
		return valueLeft.equals(valueRight);
	}

	public void configureGetDateAsTimestampLeft(boolean getDateAsTimestamp) { this.getDateAsTimestampLeft = getDateAsTimestamp; }
	public void configureGetDateAsTimestampRight(boolean getDateAsTimestamp) { this.getDateAsTimestampRight = getDateAsTimestamp; }
	
	@Override
	public void declareKeyPairByHomonymy(String colName) throws EngineExceptionI 
	{
		// The same column name is looked up in both ResultSets.
		declareKeyPairByName(colName, colName);
	}

	@Override
	public void declareKeyPairByName(String colNameLeft, String colNameRight) throws EngineExceptionI 
	{
		final int leftPos, rightPos;
		try
		{
			// These checks throw EngineExceptionI, which is not an SQLException, so it passes
			// through the catch below unwrapped.
			if (resultSetLeft != null) {
				leftPos = resultSetLeft.findColumn(colNameLeft);
			} else 
				throw new EngineExceptionI("Left ResultSet must be declared first");

			if (resultSetRight != null) {
				rightPos = resultSetRight.findColumn(colNameRight);
			} else 
				throw new EngineExceptionI("Right ResultSet must be declared first");
		}
		catch (SQLException e)
		{
			throw new EngineExceptionI(e);
		}
		
		// findColumn returns the 1-based positions that declareKeyPairByPosition expects.
		declareKeyPairByPosition(leftPos, rightPos);
	}


}

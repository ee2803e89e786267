package com.zenriza.runtime.api;

import java.sql.SQLException;

/**
 * Reads one cell from the current row of a source.
 */
public interface ICellReader<T>
{
	Object read(T source) throws SQLException;
}

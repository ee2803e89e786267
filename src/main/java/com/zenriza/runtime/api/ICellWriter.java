package com.zenriza.runtime.api;

import java.sql.SQLException;

/**
 * Writes one value to a cell of a target.
 */
public interface ICellWriter<T>
{
	void write(T target, Object value) throws SQLException;
}

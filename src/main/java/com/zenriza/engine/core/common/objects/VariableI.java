/*
 * Holds a named variable's text value, source and type, plus a cumulative value built up by
 * repeated cumulValue calls; clear empties both values but keeps the name, source and type.
 */
package com.zenriza.engine.core.common.objects;

import com.zenriza.engine.common.exceptions.EngineExceptionI;

public class VariableI
{
	private String name;
	private String value;
	private String source;
	private String type;
	private Object cumulativeValue;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Object getCumulativeValue()
	{
		return cumulativeValue;
	}

	/**
	 * Adds the current value into the cumulative value for the numeric types (Integer, Long),
	 * keeps the last value for the other types.
	 */
	public void cumulValue()
	{
		// A null value is skipped, leaving the cumulative value as it was.
		if (value == null)
		{
			return;
		}
		if ("Integer".equals(type))
		{
			int previous = cumulativeValue == null ? 0 : ((Number) cumulativeValue).intValue();
			// Example: cumulative 5 and value " 3" give 8; int addition wraps on overflow, and
			// non-numeric text throws NumberFormatException before anything changes.
			cumulativeValue = previous + Integer.parseInt(value.trim());
		}
		else if ("Long".equals(type))
		{
			long previous = cumulativeValue == null ? 0L : ((Number) cumulativeValue).longValue();
			cumulativeValue = previous + Long.parseLong(value.trim());
		}
		else
		{
			// Other types keep only the latest text.
			cumulativeValue = value;
		}
	}

	public void clear() throws EngineExceptionI
	{
		value = null;
		cumulativeValue = null;
	}
}

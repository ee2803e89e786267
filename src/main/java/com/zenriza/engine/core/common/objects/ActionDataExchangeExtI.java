/*
 * Adds iter, tolerated and type fields; getState returns the inherited state.
 */
package com.zenriza.engine.core.common.objects;

public class ActionDataExchangeExtI extends ActionDataExchangeI
{
	public int iter;
	public boolean tolerated;
	public String type;

	public int getState()
	{
		return state;
	}

	public String getType()
	{
		return type;
	}
}

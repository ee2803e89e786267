/*
 * A plain record holding just one public name field.
 */
package com.zenriza.engine.core.common.objects;

public class IdDataExchangeI
{
	public String name;
}

/*
 * A plain record of an action's name, id, three dates and integer state.
 */
package com.zenriza.engine.core.common.objects;

import java.util.Date;

public class ActionDataExchangeI
{
	public String name;
	public String Id;
	public Date beginDate;
	public Date endDate;
	public Date modifDate;
	public int state;
}

/*
 * A plain record of schedule details: cron expression, execution type, time window, next run and
 * repeats.
 */
package com.zenriza.engine.core.common.objects;

import java.util.Date;

public class EngineScheduleDetailI
{
	public String cronExpression;
	public int executionType;
	public Date startTime;
	public Date endTime;
	public Date nextExecution;
	public int repeatCount;
	public long repeatInterval;
}

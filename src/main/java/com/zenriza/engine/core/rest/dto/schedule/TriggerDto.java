package com.zenriza.engine.core.rest.dto.schedule;

// a new cron expression for a trigger
public class TriggerDto {

	public String triggerName;
	public String cronExpression;

}

package com.zenriza.engine.core.rest.dto.schedule;

// a trigger of a delivery or of a log purge, with its cron expression and the scheduler status code (SchedulerConstant)
public class ScheduleDto {

	public String triggerName;
	public String deliveryName;
	public String cronExpression;
	public PurgeRulesDto purgeRules;
	public int status;

}

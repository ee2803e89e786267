/*
 * Holds the scheduler's shared constants: integer status codes, where 1 means success and each
 * failure has its own negative value, the two schedule modes, trigger name keys, the prefix for
 * purge job names and the job group names.
 */
package com.zenriza.engine.common.scheduler;

public class SchedulerConstant {
	// Supported OK return code
	public static final int SCHEDULE_STATUS_OK						=  1;

	// Supported KO errors
	public static final int SCHEDULE_STATUS_SCHEDULER_NOT_STARTED		= -1;
	public static final int SCHEDULE_STATUS_NO_DELIVERY_FOUND			= -2;
	public static final int SCHEDULE_STATUS_SCHEDULE_LIST_EMPTY			= -3;
	public static final int SCHEDULE_STATUS_CRON_EXPRESSION_EMPTY		= -4;
    public static final int SCHEDULE_STATUS_CRON_EXPRESSION_NOT_VALID	= -5;


	/**
	 * -10 is kept apart from the -1 to -5 range, so new specific errors can take the values in
	 * between.
	 */
	public static final int SCHEDULE_STATUS_UNKNOWN_ERROR			= -10;

	// Types supported
	public static final int SCHEDULE_MODE_RMI						= 1;
	public static final int SCHEDULE_MODE_COMMAND					= 2;
	
	// Trigger names
	public static final String CRON_TRIGGER = "CRON_TRIGGER";
	public static final String DAILY_INTERVAL_TRIGGER = "DAILY_INTERVAL_TRIGGER";

	// Purge prefix name
	public static final String PURGE_PREFIX_NAME = "CRON_SystemPurgeOperation.";
	
	// Group definitions
	public static final String DELIVERY_JOB_GROUP = "Deliveries";
	public static final String SCHEDULE_GROUP_CRON_EXPRESSION = "Cron Expression";
	public static final String SCHEDULE_GROUP_SIMPLE_TRIGGER = "Simple Trigger";
	public static final String PURGE_JOB_GROUP = "Purge";
}

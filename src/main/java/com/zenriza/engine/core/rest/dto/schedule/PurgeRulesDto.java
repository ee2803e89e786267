package com.zenriza.engine.core.rest.dto.schedule;

// what a log purge keeps: a size in a unit (e.g. 30 days)
public class PurgeRulesDto {

	public String purgeSize;
	public String purgeUnit;

}

package com.zenriza.engine.core.rest.dto.schedule;

// the rules of a log purge
public class PurgeRulesDto {

}

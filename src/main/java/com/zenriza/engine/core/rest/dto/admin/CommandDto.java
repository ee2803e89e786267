package com.zenriza.engine.core.rest.dto.admin;

// a command line sent to the runtime
public class CommandDto {

	public String command;

}

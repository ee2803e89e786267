package com.zenriza.engine.core.rest.dto.admin;

// the answer of the runtime to a command: its output
public class CommandResultDto {

	public String output;

}

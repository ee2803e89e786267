package com.zenriza.engine.core.rest.dto.admin;

// the answer of the runtime to a command: its return code and output
public class CommandResultDto {

	public int returnCode;
	public String output;

}

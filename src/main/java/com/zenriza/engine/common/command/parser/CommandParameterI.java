package com.zenriza.engine.common.command.parser;

public class CommandParameterI {

	/** Parameter position: group index in the regular expression generated from the command model */
	int parameterPos = 0;
	
	/** Parameter name */
	String name = null;
	
	/** Is it an optional parameter ? */
	boolean optional = false;
	
	public CommandParameterI(String pName, boolean pOptional, int pParameterPos) {
		name = pName;
		optional = pOptional;
		parameterPos = pParameterPos;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean getOptional() {
		return optional;
	}
		
	public int getPosition() {
		return parameterPos;
	}

}

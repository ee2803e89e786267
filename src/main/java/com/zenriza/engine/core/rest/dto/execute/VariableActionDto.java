package com.zenriza.engine.core.rest.dto.execute;

// the value given to a variable of a session
public class VariableActionDto {

	public String value;

}

package com.zenriza.engine.core.rest.dto.execute;

// the state a session is asked to take
public class SessionStateDto {

	public String state;

}

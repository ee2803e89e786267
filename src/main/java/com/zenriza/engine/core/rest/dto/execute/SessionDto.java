package com.zenriza.engine.core.rest.dto.execute;

// the session to start from a delivery
public class SessionDto {

	public String sessionName;

}

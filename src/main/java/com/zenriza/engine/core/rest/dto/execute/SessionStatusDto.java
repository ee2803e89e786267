package com.zenriza.engine.core.rest.dto.execute;

// a session of the runtime: its id, delivery and status
public class SessionStatusDto {

	public String sessionId;
	public String deliveryName;
	public String status;

}

package com.zenriza.engine.core.rest.dto.admin;

// a remote session of the runtime and the action it runs
public class RemoteSessionDto {

	public String sessionId;
	public String actionName;
	public String status;

}

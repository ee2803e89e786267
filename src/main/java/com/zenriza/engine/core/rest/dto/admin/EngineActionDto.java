package com.zenriza.engine.core.rest.dto.admin;

// an action to start on the runtime, in a new remote session
public class EngineActionDto {

	public String actionName;

}

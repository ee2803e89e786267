package com.zenriza.engine.core.rest.dto.admin;

// asks the runtime to stop; without force, it refuses while remote sessions run
public class EngineStopDto {

	public boolean force;

}

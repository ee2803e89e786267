package com.zenriza.engine.core.rest.dto.common;

// the version of the runtime
public class EngineVersion {

	public String version;

}

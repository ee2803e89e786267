package com.zenriza.engine.core.rest.dto.delivery;

// a delivery repository of the runtime
public class RepositoryDto {

	public String id;

}

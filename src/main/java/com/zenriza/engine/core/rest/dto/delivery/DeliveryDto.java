package com.zenriza.engine.core.rest.dto.delivery;

// a delivery stored in a repository of the runtime
public class DeliveryDto {

	public String name;
	public String repository;
	public long size;

}

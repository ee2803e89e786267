/*
 * A plain record of a session's id, name, iteration, status, message, dates and log details, with
 * public fields except the engine host and port.
 */
package com.zenriza.engine.core.common.objects;

import java.util.Date;

public class SessionDataExchangeI
{
	public String id;
	public String name;
	public int iter;
	public int status;
	public String message;
	public Date beginDate;
	public Date endDate;
	public String logType;
	public String logName;
	public String logClassName;
	private String engineHost;
	/**
	 * Boxed, so it stays null until it is set.
	 */
	private Integer enginePort;

	public String getEngineHost()
	{
		return engineHost;
	}

	public void setEngineHost(String engineHost)
	{
		this.engineHost = engineHost;
	}

	public Integer getEnginePort()
	{
		return enginePort;
	}

	public void setEnginePort(Integer enginePort)
	{
		this.enginePort = enginePort;
	}
}

package com.zenriza.engine.core.common;

import com.zenriza.engine.core.IEngineClient;

/**
 * A client's connection to a runtime: where it goes, how, the remote object that takes the calls and the session.
 */
public class LocalSession
{
	private final String host;
	private final int port;
	private final boolean usingSsl;
	private final Boolean http;
	private final IEngineClient remoteObject;
	private final RemoteSessionInfo remoteSessionInfo;

	public LocalSession(String host, int port, boolean usingSsl, Boolean http, IEngineClient remoteObject, RemoteSessionInfo remoteSessionInfo)
	{
		this.host = host;
		this.port = port;
		this.usingSsl = usingSsl;
		this.http = http;
		this.remoteObject = remoteObject;
		this.remoteSessionInfo = remoteSessionInfo;
	}

	public IEngineClient getRemoteObject()
	{
		return remoteObject;
	}

	public boolean isUsingSsl()
	{
		return usingSsl;
	}
}

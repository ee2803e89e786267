package com.zenriza.engine.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A client session on a runtime, reached over RMI or HTTP (a remote interface, so that RMI stubs take its calls).
 */
public interface IEngineClient extends Remote
{
	boolean isConnected() throws RemoteException;

	String getApiVersion() throws RemoteException;
}

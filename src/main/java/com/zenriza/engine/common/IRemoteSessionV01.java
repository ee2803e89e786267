/*
 * Engine client that also supplies session info, which EngineFactory parses into a
 * RemoteSessionInfo, and supports logout.
 */
package com.zenriza.engine.common;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

public interface IRemoteSessionV01 extends Remote, IEngineServerAPIV1_2 {

	public void logout() throws RemoteException;

	public Map<String, Object> getRemoteSessionInfo() throws RemoteException;
}

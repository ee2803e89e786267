/*
 * Remote login endpoint; EngineFactory calls logIn with null global parameters and the credentials
 * and expects an IEngineClient back.
 */
package com.zenriza.engine.common;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

public interface IEngineConnection extends Remote {

	public Object logIn(Map<String, Object> globalParameters, Map<String, String> credentials) throws RemoteException;

}

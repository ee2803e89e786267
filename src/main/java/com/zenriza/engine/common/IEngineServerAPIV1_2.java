/*
 * Marks a remote object as a directly usable engine client, and is also the interface the HTTP
 * proxy implements.
 */
package com.zenriza.engine.common;

import com.zenriza.engine.core.IEngineClient;

import java.rmi.Remote;

public interface IEngineServerAPIV1_2 extends Remote, IEngineClient{}

/*
 * Extends IEngineClient with a logout call and a lookup that returns session details as a map.
 */
package com.drarara.xdi.engine.common;

import com.zenriza.engine.core.IEngineClient;

import java.util.Map;

public interface IRemoteSessionV01 extends IEngineClient
{
  void logout() throws Exception;

  Map<String, Object> getRemoteSessionInfo() throws Exception;
}

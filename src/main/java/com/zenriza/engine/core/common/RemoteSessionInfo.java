package com.zenriza.engine.core.common;

import java.text.ParseException;
import java.util.Map;

/**
 * The session a client holds on a runtime: its id, the host and the user.
 */
public class RemoteSessionInfo
{
	private final String sessionId;
	private final String host;
	private final String user;

	public RemoteSessionInfo(String sessionId, String host, String user)
	{
		this.sessionId = sessionId;
		this.host = host;
		this.user = user;
	}

	/**
	 * Reads the map a runtime gives for a session: "sessionId" (required), "host" and "user".
	 */
	public static RemoteSessionInfo parse(Map<String, Object> map) throws ParseException
	{
		if ((map == null) || !(map.get("sessionId") instanceof String))
		{
			throw new ParseException("No session id in the remote session info: " + map, 0);
		}
		Object host = map.get("host");
		Object user = map.get("user");
		return new RemoteSessionInfo((String) map.get("sessionId"), host == null ? null : host.toString(), user == null ? null : user.toString());
	}
}

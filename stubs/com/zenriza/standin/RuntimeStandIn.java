/*
 * Stands in for the runtime server, which this project does not rebuild: it answers the runtime clients of
 * com.zenriza.engine.common.EngineFactory and com.drarara.xdi.engine.common.EngineFactory.
 * - HTTP: POST /client/1 takes the JSON request {"method", "parametersTypes", "params"} with the session id
 *   header, calls that method on the session of that id and answers with the JSON of the result; the REST endpoints of
 *   RestEndpoints share the server.
 * - RMI: a registry with "EngineServerAPI" bound to an IEngineConnection whose logIn returns an exported session.
 * The users come from a security XML read with SecurityConfiguration (plain uncryptedPassword users); without one,
 * every user is accepted. A refused user gets HTTP 403 with a one-line message, or a ConnectionException over RMI.
 *
 * Usage: java com.zenriza.standin.RuntimeStandIn <httpPort> <rmiPort> [securityFile.xml]
 * (port 0 = a free port; the ports taken are printed). Clients reach it on this machine: it sets
 * java.rmi.server.hostname to localhost when that property is not set.
 */
package com.zenriza.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenriza.engine.common.EngineFactory;
import com.zenriza.engine.common.IEngineConnection;
import com.zenriza.engine.common.IRemoteSessionV01;
import com.zenriza.engine.common.security.ConnectionException;
import com.zenriza.engine.common.security.SecurityConfiguration;
import com.zenriza.runtime.json.JsonNode;
import com.zenriza.runtime.json.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RuntimeStandIn implements IEngineConnection {

	private final SecurityConfiguration security;
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private HttpServer server;
	private Registry registry;
	private int rmiPort;
	/** The RMI connections accepted, closed on stop as a runtime that ends closes them. */
	private final List<Socket> accepted = new CopyOnWriteArrayList<>();
	private final RMIServerSocketFactory serverSockets = port -> new ServerSocket(port) {
		@Override
		public Socket accept() throws IOException {
			Socket socket = super.accept();
			accepted.add(socket);
			return socket;
		}
	};

	/** A client session on the stand-in; over RMI it is exported on the registry's port. */
	class Session implements IRemoteSessionV01 {
		final String sessionId, host, user;
		volatile boolean connected = true;
		volatile boolean exported;

		Session(String sessionId, String host, String user) {
			this.sessionId = sessionId;
			this.host = host;
			this.user = user;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public String getApiVersion() {
			return RestEndpoints.API_VERSION;
		}

		@Override
		public Map<String, Object> getRemoteSessionInfo() {
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("sessionId", sessionId);
			info.put("host", host);
			info.put("user", user);
			return info;
		}

		@Override
		public void logout() throws RemoteException {
			connected = false;
			if (exported) {
				exported = false;
				sessions.remove(sessionId);
				UnicastRemoteObject.unexportObject(this, true);
			}
		}
	}

	private RuntimeStandIn(SecurityConfiguration security) {
		this.security = security;
	}

	public static RuntimeStandIn start(int httpPort, int rmiPort, File securityFileOrNull) throws Exception {
		SecurityConfiguration security = null;
		if (securityFileOrNull != null) {
			security = SecurityConfiguration.getClientConfiguration(securityFileOrNull);
			security.init(null);
		}
		RuntimeStandIn standIn = new RuntimeStandIn(security);
		standIn.server = HttpServer.create(new InetSocketAddress(httpPort), 0);
		RestEndpoints.register(standIn.server, standIn::checkCredentials);
		standIn.server.createContext("/client/1", standIn::handleClient);
		standIn.server.start();
		if (System.getProperty("java.rmi.server.hostname") == null) {
			System.setProperty("java.rmi.server.hostname", "localhost");
		}
		if (rmiPort == 0) {
			try (ServerSocket free = new ServerSocket(0)) {
				rmiPort = free.getLocalPort();
			}
		}
		standIn.rmiPort = rmiPort;
		// the objects share the registry's port, so that stop closes it and its connections: clients see the runtime down
		standIn.registry = LocateRegistry.createRegistry(rmiPort, null, standIn.serverSockets);
		standIn.registry.rebind("EngineServerAPI", UnicastRemoteObject.exportObject(standIn, rmiPort, null, standIn.serverSockets));
		return standIn;
	}

	public int getHttpPort() {
		return server.getAddress().getPort();
	}

	public int getRmiPort() {
		return rmiPort;
	}

	public void stop() throws IOException {
		server.stop(0);
		for (Session session : sessions.values()) {
			if (session.exported) {
				UnicastRemoteObject.unexportObject(session, true);
			}
		}
		UnicastRemoteObject.unexportObject(this, true);
		UnicastRemoteObject.unexportObject(registry, true);
		for (Socket socket : accepted) {
			socket.close();
		}
	}

	/** Whether the user and password are accepted; without a security file every user is, with one no user only if there is an anonymous user. */
	boolean checkCredentials(String user, String password) {
		if (security == null) {
			return true;
		}
		if (user == null) {
			return security.getAnonymousUser() != null;
		}
		SecurityConfiguration.User known = security.getUser(user);
		try {
			return (known != null) && (password != null) && (known.getHashedPassword() != null)
					&& known.getHashedPassword().equals(new String(MessageDigest.getInstance("SHA-256").digest(password.getBytes())));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public Object logIn(Map<String, Object> globalParameters, Map<String, String> credentials) throws RemoteException {
		String user = credentials == null ? null : credentials.get("user");
		String password = credentials == null ? null : credentials.getOrDefault("password", credentials.get("uncryptedPassword"));
		if (!checkCredentials(user, password)) {
			throw new ConnectionException(user);
		}
		String host;
		try {
			host = RemoteServer.getClientHost();
		} catch (ServerNotActiveException e) {
			host = null;
		}
		Session session = new Session(UUID.randomUUID().toString(), host, user);
		sessions.put(session.sessionId, session);
		session.exported = true;
		return UnicastRemoteObject.exportObject(session, rmiPort, null, serverSockets);
	}

	/** The user and password of the request's Basic authorization, each null when not given. */
	static String[] basicCredentials(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if ((authorization == null) || !authorization.startsWith("Basic ")) {
			return new String[2];
		}
		return Arrays.copyOf(new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2), 2);
	}

	void handleClient(HttpExchange exchange) throws IOException {
		int code = 200;
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try {
			String[] credentials = basicCredentials(exchange);
			if (!checkCredentials(credentials[0], credentials[1])) {
				code = 403;
				answer.write(new ConnectionException(credentials[0]).getMessage().getBytes(StandardCharsets.UTF_8));
			} else {
				String user = credentials[0];
				Session session = sessions.computeIfAbsent(String.valueOf(exchange.getRequestHeaders().getFirst(EngineFactory.HTTP_REQUEST_HEADER_SESSION_ID)),
						id -> new Session(id, exchange.getRemoteAddress().getHostString(), user));
				JsonNode.serialize(call(session, exchange), answer, "UTF-8");
			}
		} catch (Exception e) {
			code = 500;
			answer.reset();
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			answer.write(String.valueOf(cause).split("\n")[0].getBytes(StandardCharsets.UTF_8));
		}
		exchange.sendResponseHeaders(code, answer.size());
		exchange.getResponseBody().write(answer.toByteArray());
		exchange.close();
	}

	/** Calls the method the request names on the session. */
	private Object call(Session session, HttpExchange exchange) throws Exception {
		Map<?, ?> request = (Map<?, ?>) JsonUtils.jsonNodeToObject(exchange.getRequestBody(), "UTF-8", Map.of("INTEGER_AS_INTEGER_OR_LONG", true, "PARSE_BSON_DATATYPE", true));
		List<Object> params = new ArrayList<>();
		if (request.get(EngineFactory.JSON_PARAMETER_VALUES) != null) {
			params.addAll((List<?>) request.get(EngineFactory.JSON_PARAMETER_VALUES));
		}
		for (Method method : IRemoteSessionV01.class.getMethods()) {
			List<String> types = new ArrayList<>();
			for (Class<?> type : method.getParameterTypes()) {
				types.add(type.getName());
			}
			if (method.getName().equals(request.get(EngineFactory.JSON_METHOD_NAME)) && types.equals(request.get(EngineFactory.JSON_PARAMETER_TYPES))) {
				return method.invoke(session, params.toArray());
			}
		}
		throw new NoSuchMethodException("The runtime stand-in has no method " + request.get(EngineFactory.JSON_METHOD_NAME) + request.get(EngineFactory.JSON_PARAMETER_TYPES));
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: java com.zenriza.standin.RuntimeStandIn <httpPort> <rmiPort> [securityFile.xml]");
			System.exit(1);
		}
		RuntimeStandIn standIn = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? new File(args[2]) : null);
		System.out.println("Runtime stand-in: HTTP port " + standIn.getHttpPort() + ", RMI port " + standIn.getRmiPort());
	}
}

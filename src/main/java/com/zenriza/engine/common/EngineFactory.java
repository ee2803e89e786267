/*
 * Builds a LocalSession to a remote engine over Java RMI or over HTTP(S). A static initializer
 * loads an optional client configuration file named by a system property. That configuration backs
 * the named-connection lookups and can install an RMI socket factory with a connect timeout.
 * getEngine picks a protocol from a property or from the host-name prefix. It then hands off
 * either to getRmiEngine, which looks up the registry through getRemote and may log in, or to
 * getHttpEngine, a dynamic proxy that posts each interface call as JSON to one URL. Both paths
 * ping the engine with isConnected before returning the session.
 */
package com.zenriza.engine.common;

import com.zenriza.engine.common.client.ClientConfiguration;
import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.core.common.FunctionType;
import com.zenriza.engine.core.common.LocalSession;
import com.zenriza.engine.core.common.RemoteSessionInfo;
import com.zenriza.runtime.json.JsonNode;
import com.zenriza.runtime.json.JsonUtils;
import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.xml.sax.SAXException;

/**
 * Entry point to access configured servers, depending on : - the host name -
 * the port - properties map - the credentials.
 * 
 */
public class EngineFactory {

	/**
	 * Transport choices; auto tries plain RMI first and falls back to SSL RMI only when the plain
	 * lookup throws.
	 */
	public enum Protocol {
		http, https, rmi, rmis, auto
	};

	/**
	 * Shared by connectionExists and connectTo; it stays null when no configuration file was
	 * loaded, and both methods then report no connection.
	 */
	private static ClientConfiguration clientConfiguration;

	/**
	 * Replaces the configuration from the given file. A timeout above -1 installs a JVM-wide RMI
	 * socket factory, but only when none is set yet, since RMISocketFactory allows its factory to
	 * be set once.
	 */
	public static void setClientConfiguration(String configurationFilePath) throws FileNotFoundException,
			ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError,
			TransformerException {

		EngineFactory.clientConfiguration = ClientConfiguration.getClientConfiguration(new FileInputStream(
				configurationFilePath));
		if ((clientConfiguration != null) && (clientConfiguration.getConnectionTimeOut() > -1)) {
			try {
				if (RMISocketFactory.getSocketFactory() == null) {
					RMISocketFactory.setSocketFactory(new RMISocketFactory() {

						@Override
						public Socket createSocket(String host, int port) throws IOException {
							// The timeout is read from the field on each call, so a later
							// configuration applies to new sockets; a null host resolves to the
							// loopback address through getByName(null).
							Socket socket = new Socket();
							socket.connect(host != null ? new InetSocketAddress(host, port) : new InetSocketAddress(
									InetAddress.getByName(null), port), clientConfiguration.getConnectionTimeOut());
							return socket;
						}

						@Override
						public ServerSocket createServerSocket(int port) throws IOException {
							// Server sockets get no timeout; only outgoing connections are
							// bounded.
							return new ServerSocket(port);
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	static {

		// The first property wins and the second is read only when the first is unset; a path to a
		// missing file is ignored, and any failure is printed rather than thrown, so class loading
		// never fails here.
		try {
			String configurationFilePath = System
					.getProperty("xdi.runtime.client.configuration.file.path");
			if (configurationFilePath == null) {
				configurationFilePath = System.getProperty("torrimex.client.configuration");
			}
			if (configurationFilePath != null) {
				File configurationFile = new File(configurationFilePath);
				if (configurationFile.exists()) {
					setClientConfiguration(configurationFilePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {

		@Override
		public boolean verify(String urlHostName, SSLSession session) {
			return true;
		}
	};

	static final TrustManager[] ingoreTrustStore = new TrustManager[] { new X509TrustManager() {
		public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		public void checkClientTrusted(X509Certificate[] certs, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] certs, String authType) {
		}
	} };

	/**
	 * True only when a configuration is loaded and it has an entry under connectionName.
	 */
	public static boolean connectionExists(String connectionName) {
		if (clientConfiguration != null) {
			if (clientConfiguration.getConnection(connectionName) != null)
				return true;
			else
				return false;
		}
		return false;
	}

	public static LocalSession connectTo(String connectionName, ClientConfiguration.ConnectionListener listener)
			throws Exception {
		// Delegates to the loaded configuration; without one it throws, with the connection name
		// appended to the message.
		if (clientConfiguration != null) {
			return clientConfiguration.connectTo(connectionName, listener);
		}
		throw new Exception(Messages.getString("EngineFactory.0") + connectionName);
	}

	public static LocalSession getEngine(String hostName, int port, Map<String, String> credentials, int enableSSL)
			throws Exception {
		// Any enableSSL value other than Integer 0 makes the general getEngine force SSL.
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("enableSSL", enableSSL);
		return getEngine(hostName, port, properties, credentials);
	}

	public static LocalSession getEngine(String hostName, int port, Map<String, String> credentials) throws Exception {
		// With null properties the protocol comes only from the host-name prefix, and SSL is not
		// forced.
		return getEngine(hostName, port, null, credentials);
	}

	/**
	 * Pairs the looked-up registry object with whether it was reached over SSL, so the session can
	 * report how it actually connected.
	 */
	private static class RemoteHolder {
		Remote remote;
		boolean isSSL;

		RemoteHolder(Remote remote, boolean isSSL) {
			super();
			this.remote = remote;
			this.isSSL = isSSL;
		}

	}

	private static RemoteHolder getRemote(String hostName, int port, Protocol protocol) throws Exception {

		// rmis goes straight to an SSL registry. Other protocols try a plain registry first, and
		// on failure only auto retries over SSL; the rest rethrow the original exception.
		if (protocol == Protocol.rmis) {
			Registry registry = LocateRegistry.getRegistry(hostName, port, new SslRMIClientSocketFactory());
			return new RemoteHolder(registry.lookup("EngineServerAPI"), true);

		}
		{
			try {
				Registry registry = LocateRegistry.getRegistry(hostName, port);

				Remote remote = registry.lookup("EngineServerAPI");
				return new RemoteHolder(remote, false);

			} catch (Exception ex) {
				if (protocol == Protocol.auto) {
					Registry registry = LocateRegistry.getRegistry(hostName, port, new SslRMIClientSocketFactory());
					return new RemoteHolder(registry.lookup("EngineServerAPI"), true);
				}
				throw ex;
			}

		}

	}

	/**
	 * 
	 * @param hostName
	 *            The host name or the URL to access the server.
	 * @param port
	 *            The port of the RMI registry or of the HTTP(S) server.
	 * @param properties
	 *            Optional properties, such as the protocol.
	 * @param credentials
	 *            The user name and password (clear or encrypted).
	 */
	public static LocalSession getEngine(String hostName, int port, Map<String, Object> properties,
			Map<String, String> credentials) throws Exception {
		Protocol protocol = null;
		// For example, enableSSL=1 gives true, while a missing key defaults to 0 and gives false.
		boolean ssl = (properties != null) && !Integer.valueOf(0).equals(properties.getOrDefault("enableSSL", 0));
		String protocolAsString = (String) (properties != null ? properties.get("protocol") : null);
		// An explicit protocol property overrides the prefix and must match an enum constant name
		// exactly, or valueOf throws IllegalArgumentException.
		if (protocolAsString == null) {

			if (hostName.startsWith("https://")) {
				protocol = Protocol.https;
			} else if (hostName.startsWith("http://")) {
				protocol = Protocol.http;
			} else if (hostName.startsWith("rmis://")) {
				protocol = Protocol.rmis;
			} else if (hostName.startsWith("rmi://")) {
				protocol = Protocol.rmi;
			} else {
				protocol = Protocol.auto;
			}
		} else {
			protocol = Protocol.valueOf(protocolAsString);
		}

		// For HTTP
		if ((protocol == Protocol.http) || (protocol == Protocol.https)) {

			URL url = new URL(hostName + "/client/1");
			url = new URL(ssl ? "https" : url.getProtocol(), url.getHost(), port, url.getFile());
			LocalSession ls = getHttpEngine(url, credentials);

			// isConnected is a real round trip, so a bad address or rejected credentials surface
			// here rather than on first use.
			IEngineClient engine = ls.getRemoteObject();
			if (engine != null) {
				// Try to ping...
				ls.getRemoteObject().isConnected();
				return ls;
			} else {
				throw new Exception(Messages.getString("EngineFactory.1"));
			}
		}
		// For RMI
		{
			// Sanitize
			if (protocol == Protocol.rmis) {
				// The scheme prefix is stripped because the registry lookup needs a bare host; for
				// auto the name is used as given.
				hostName = hostName.replace("rmis://", "");
			} else if (protocol == Protocol.rmi) {
				hostName = hostName.replace("rmi://", "");
			}
			// Forced SSL turns rmi or auto into rmis, so the plain attempt is skipped.
			if (ssl) {
				protocol = Protocol.rmis;
			}

			LocalSession ls = getRmiEngine(hostName, port, properties, credentials, protocol);
			IEngineClient engine = ls.getRemoteObject();
			if (engine != null) {
				// Try to ping...
				ls.getRemoteObject().isConnected();
				return ls;
			} else {
				throw new Exception(Messages.getString("EngineFactory.2"));
			}
		}
	}

	private static LocalSession getRmiEngine(String hostName, int port, Map<String, Object> properties,
			Map<String, String> credentials, Protocol protocol) throws RemoteException, NotBoundException {
		RemoteHolder remoteHolder = null;
		Remote remote = null;
		// Any lookup failure is printed and rewrapped as a RemoteException that keeps only the
		// message.
		try {
			remoteHolder = getRemote(hostName, port, protocol);
			remote = remoteHolder.remote;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException(e.getMessage());
		}

		IEngineClient engine = null;

		// A connection endpoint needs logIn with the credentials to yield the client, while an
		// object already implementing the versioned API is used directly; anything else is
		// rejected.
		if (remote instanceof IEngineConnection) {
			// We are connected to the connection API
			Object o = ((IEngineConnection) remote).logIn(null, credentials);
			if (!(o instanceof IEngineClient)) {
				throw new RemoteException(o.getClass() + Messages.getString("EngineFactory.3"));
			} else {
				engine = (IEngineClient) o;
			}

		} else if (remote instanceof IEngineServerAPIV1_2) {
			engine = (IEngineServerAPIV1_2) remote;
		} else {
			throw new RemoteException(remote.getClass() + Messages.getString("EngineFactory.4"));
		}
		// Session info is fetched only from engines implementing IRemoteSessionV01; a parse
		// failure leaves rsi null instead of failing the connection.
		RemoteSessionInfo rsi = null;
		if ((engine instanceof IEngineClient) && (engine instanceof IRemoteSessionV01)) {
			try {
				rsi = RemoteSessionInfo.parse(((IRemoteSessionV01) engine).getRemoteSessionInfo());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The SSL flag reflects how the registry was reached, so an auto connection that fell back
		// reports SSL.
		return new LocalSession(hostName, port, remoteHolder.isSSL, null, engine, rsi);
	}

	/**
	 * Every proxy call becomes one HTTP POST to url. The random session id generated here is sent
	 * as a header on each request and is also recorded in the returned RemoteSessionInfo.
	 */
	private static LocalSession getHttpEngine(final URL url, Map<String, String> credentials) throws Exception {

		// User/Password on credentials
		String user = null;
		String encodedUserAndPass = null;
		// Basic authentication is added only when a user is present; the password falls back to
		// uncryptedPassword.
		if ((credentials != null) && ((user = credentials.get("user")) != null)) {
			String password = credentials.get("password");
			if (password == null) {
				password = credentials.get("uncryptedPassword");
			}
			encodedUserAndPass = DatatypeConverter.printBase64Binary((user + ":" + password).getBytes());

		}
		final String auth = (encodedUserAndPass != null) ? "Basic " + encodedUserAndPass : null;
		final String sessionID = UUID.randomUUID().toString();

		IEngineServerAPIV1_2 remoteObject = (IEngineServerAPIV1_2) Proxy.newProxyInstance(
				IEngineServerAPIV1_2.class.getClassLoader(), new Class[] { IEngineServerAPIV1_2.class },
				new InvocationHandler() {
					// Created on the first HTTPS call and reused by later calls on this proxy.
					SSLContext httpSSLContext;
					// Set once certificate checks are disabled by the system property
					boolean ignoreCertCheck;

					private SSLContext getSSLContext() {
						try {
							if (httpSSLContext == null) {
								String val = (String) System.getProperties().get(
										"com.torrimex.runtime.https.ignoreCertCheck");
								if (val != null && val.equals("true")) {
									String protocol = (String) System.getProperties().get(
											"com.torrimex.runtime.https.ignoreCertCheckProtocol");
									if (protocol == null) {
										protocol = "SSL";
									}
									SSLContext ctx = SSLContext.getInstance(protocol);
									ctx.init(null, ingoreTrustStore, new SecureRandom());
									httpSSLContext = ctx;
									ignoreCertCheck = true;

								} else {
									// Without the property, the JVM default context is used.
									httpSSLContext = SSLContext.getDefault();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return httpSSLContext;
					}

					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						HttpURLConnection connection = null;
						String requestAsString = null;
						try {
							// A fresh connection is opened for each call; only the cached SSL
							// context, the auth header and the session id carry over between
							// calls.
							connection = (HttpURLConnection) url.openConnection();
							if (connection instanceof HttpsURLConnection) {
								connection.setRequestProperty("Connection", "keep-alive");
								SSLContext sslContext = getSSLContext();
								if (ignoreCertCheck) {
									((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
								}
								((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());

							}

							if (auth != null) {
								// Send the credentials with the first request
								connection.setRequestProperty("Authorization", auth);
							}
							connection.setRequestProperty(HTTP_REQUEST_HEADER_SESSION_ID, sessionID);
							connection.setDoOutput(true);
							connection.setDoInput(true);

							// Prepare request
							Map<String, Object> request = parseRequest(method, args);

							// A no-argument call serializes only method and parametersTypes,
							// because the proxy passes null args and parseRequest then adds no
							// params entry.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							JsonNode.serialize(request, baos, "UTF-8");
							requestAsString = new String(baos.toByteArray(), "UTF-8");

							InputStream is;
							// Bulk data is streamed as the body, the parameters go in a header

							connection.setRequestProperty("Accept-Encoding", "deflate");
							// For these two methods the first argument is an InputStream sent as
							// the raw body, so the JSON travels in the Params-In-Header header
							// instead; every other call sends the JSON as the body.
							if (method.getName().equals("putDelivery") || method.getName().equals("initSessionWithStream")) {
								connection.setRequestProperty("Params-In-Header", requestAsString);
								is = (InputStream) args[0];
							} else {
								// Standard Input (StringStream in fact)
								is = new ByteArrayInputStream(requestAsString.getBytes("UTF-8"));
							}
							// The request is fully written and both streams closed before
							// getInputStream, which reads the response.
							OutputStream os = connection.getOutputStream();
							IOUtils.copy(is, os);
							is.close();
							os.close();

							// The response body is parsed as JSON, with BSON data types decoded
							// and integers kept as Integer or Long, and becomes the method's
							// return value.
							Map options = new HashMap<>();
							options.put("PARSE_BSON_DATATYPE", true);
							options.put("INTEGER_AS_INTEGER_OR_LONG", true);
							return JsonUtils.jsonNodeToObject(connection.getInputStream(), "UTF-8", options);
						} catch (Throwable e) {
							// With an open connection, a non-200 status drains the error body, and
							// for 403 its first line becomes the message of the wrapped cause.
							// Errors while inspecting the response are swallowed, so the original
							// failure is reported instead.
							Throwable t = e;
							if (connection != null) {
								try {
									if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										IOUtils.copy(connection.getErrorStream(), bos);
										if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
											BufferedReader br = new BufferedReader(new StringReader(new String(
													bos.toByteArray())));
											t = new Exception(br.readLine());
										}
										throw new RemoteException("", t);
									}
								} catch (RemoteException ex) {
									throw ex;
								} catch (Exception e1) {
								}
							}
							// Every failure leaves as a RemoteException, which the Remote
							// interfaces declare.
							throw new RemoteException(t.getMessage(), t);
						}
					}

					// Types are listed for all declared parameters, while stream values are
					// dropped from params, so the two lists differ in length for the stream
					// methods.
					private Map parseRequest(Method method, Object[] args) {
						Map<String, Object> request = new HashMap<>();
						request.put(JSON_METHOD_NAME, method.getName());
						List<String> parametersTypes = new ArrayList<String>();
						for (Class c : method.getParameterTypes()) {
							parametersTypes.add(c.getName());
						}
						request.put(JSON_PARAMETER_TYPES, parametersTypes);
						if (args != null) {
							List<Object> params = new ArrayList<Object>();

							for (Object obj : args) {
								if (obj instanceof InputStream) {
									// Skip in HTTP
									continue;
								}
								params.add(obj);
							}

							request.put(JSON_PARAMETER_VALUES, params);
						}
						return request;
					}

				});

		// The reported port is the one rebuilt into the URL, and SSL is inferred from the URL
		// scheme.
		return new LocalSession(url.getHost(), url.getPort(), url.toString().startsWith("https"), true, remoteObject,
				new RemoteSessionInfo(sessionID, url.getHost(), user));

	}

	/**
	 * Keys of the JSON request map built by parseRequest.
	 */
	public static final String JSON_METHOD_NAME = "method";
	public static final String JSON_PARAMETER_TYPES = "parametersTypes";
	public static final String JSON_PARAMETER_VALUES = "params";
	/**
	 * FunctionType constant names exposed as strings.
	 */
	public static final String FUNCTION_THREAD = FunctionType.getAllThreads.name();
	public static final String FUNCTION_CLIENT_RMI = FunctionType.getConnectedClient.name();
	public static final String FUNCTION_DIRECTORY_EXIST = FunctionType.doesDirectoryExist.name();
	public static final String FUNCTION_GET_DELIVERY_PARAMS = FunctionType.getDeliveryParams.name();
	public static final String FUNCTION_GET_INETADDRESS = FunctionType.getInetAddress.name();
	public static final String FUNCTION_MONITORING_SUMMARY = FunctionType.getMonitoringSummary.name();
	public static final String FUNCTION_PING = FunctionType.ping.name();
	public static final String FUNCTION_TEST_CONNECTION = FunctionType.testConnection.name();
	/**
	 * Header that carries the per-proxy session id on every HTTP request.
	 */
	public static final String HTTP_REQUEST_HEADER_SESSION_ID = "com.zenriza.engine.common.EngineFactory.sessionId";

	public static void main(String[] args) throws Exception {
		try {
			{
				// Host and port come from system properties and no credentials are sent; the
				// session's SSL use and API version are then printed.
				LocalSession session = getEngine(System.getProperty("com.zenriza.engine.common.EngineFactory.host", "192.168.75.113"), Integer.getInteger("com.zenriza.engine.common.EngineFactory.port", 42200), null);

				System.out.println(session.isUsingSsl());
				System.out.println(session.getRemoteObject().getApiVersion());

				Map map = new HashMap<>();
				map.put("PARSE_BSON_DATATYPE", true);
				map.put("INTEGER_AS_INTEGER", true);

				JsonUtils.jsonNodeToObject("toto");

				map = new HashMap<>();

				map.put("fileName", "sleep.deliv");
				map.put("guestHost", "GUESTHOST01");
				map.put("launchMode", "DESIGNER");
			}

			while (true) {
				System.currentTimeMillis();
				Map m = new HashMap<>();
				m.put("nbSessions", 10);
				m.put("toto", null);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}

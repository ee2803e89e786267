/*
 * Checks how ClientConfiguration reads an XML client definition and connects to named connections.
 * xml() builds the definition, and the tests parse it from a DOM element, a stream or a file. They
 * then connect through RuntimeStandIn servers, using a port returned by deadPort() as a runtime
 * that cannot be reached. The shared listener appends one string per callback to events, so a test
 * can compare the ordered trace of connecting, connected and fail calls. Later steps point
 * EngineFactory at the same file, both by setter and by system property in a freshly loaded copy
 * of the class. They also check that a proxy moves to another runtime when the one it uses stops.
 */
package com.zenriza.engine.common.client;

import static org.junit.jupiter.api.Assertions.*;

import com.zenriza.engine.common.EngineFactory;
import com.zenriza.engine.common.IEngineServerAPIV1_2;
import com.zenriza.standin.RestEndpoints;
import com.zenriza.standin.RuntimeStandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientConfigurationTest {

	/**
	 * Receives the listener's callbacks in call order. JUnit's default per-method lifecycle gives
	 * each test a new list, and connectsByPriorityAndTellsTheListener clears it itself between its
	 * two scenarios.
	 */
	final List<String> events = new ArrayList<>();

	/**
	 * Each callback records its kind, priority index, attempt count and host. Port and user are
	 * left out, so the expected strings do not depend on the ports chosen at run time.
	 */
	final ClientConfiguration.ConnectionListener listener = new ClientConfiguration.ConnectionListener() {
		public void connecting(int indPriority, int count, String host, int port, String userId) {
			events.add("connecting " + indPriority + " " + count + " " + host);
		}

		public void connected(int indPriority, int count, String host, int port, String userId) {
			events.add("connected " + indPriority + " " + count + " " + host);
		}

		public void fail(int indPriority, int count, String host, int port, String userId) {
			events.add("fail " + indPriority + " " + count + " " + host);
		}
	};

	/**
	 * Binds an ephemeral port and closes the socket on return, so the number names a port where
	 * nothing listens and connections to it are refused.
	 */
	static int deadPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A connection "shared" whose first priority is down, its second the HTTP stand-in; "down" has no runtime up. */
	static String xml(int httpPort, int deadPort) {
		// Both runtimes of "shared" get these credential attributes, while the runtime of "down"
		// has none.
		String user = "user=\"admin\" uncryptedPassword=\"secret\"";
		return "<client><connection name=\"shared\" retry=\"2\" delay=\"5\">"
				+ "<runtime host=\"http://localhost\" port=\"" + httpPort + "\" priority=\"2\" " + user + "/>"
				+ "<runtime host=\"rmi://localhost\" port=\"" + deadPort + "\" priority=\"1\" " + user + " password=\"enc\"/>"
				+ "<property name=\"loadBalancing.strategy\" value=\"random\"/></connection>"
				+ "<connection name=\"down\" retry=\"1\" delay=\"1\"><runtime host=\"rmi://localhost\" port=\"" + deadPort + "\"/></connection></client>";
	}

	@Test
	void parsesConnectionsFromNode() throws Exception {
		// The ports 8080 and 9090 are never contacted because this test only parses.
		ClientConfiguration configuration = ClientConfiguration.getClientConfiguration(DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(new ByteArrayInputStream(xml(8080, 9090).getBytes())).getDocumentElement());
		// The first priority is the priority="1" runtime even though it is declared second, which
		// shows that grouping follows the priority value rather than document order.
		ClientConfiguration.Runtime runtime = configuration.getConnection("shared").getFirstPriority().getRuntimes().get(0);
		// The map holds the user, uncryptedPassword and password attributes as written, and does
		// not include host, port or priority.
		assertEquals(Map.of("user", "admin", "uncryptedPassword", "secret", "password", "enc"), runtime.getCredentials());
	}

	@Test
	void connectsByPriorityAndTellsTheListener(@TempDir Path dir) throws Exception {
		// The test reads the server's actual ports back through getHttpPort and getRmiPort.
		RuntimeStandIn standIn = RuntimeStandIn.start(0, 0, null);
		try {
			Path file = Files.writeString(dir.resolve("client.xml"), xml(standIn.getHttpPort(), deadPort()));
			ClientConfiguration configuration = ClientConfiguration.getClientConfiguration(Files.newInputStream(file));
			// Expected trace: priority 1 fails at attempt 0, and priority 2 is then tried in the
			// same attempt 0, with no retry in between despite retry="2".
			assertTrue(configuration.connectTo("shared", listener).getRemoteObject().isConnected());
			assertEquals(List.of("connecting 1 0 rmi://localhost", "fail 1 0 rmi://localhost", "connecting 2 0 http://localhost",
					"connected 2 0 http://localhost"), events);

			events.clear();
			// "down" has retry="1" and one runtime with no priority attribute, which is reported
			// as priority 0. Attempts 0 and 1 both fail, so retry="1" gives two attempts in all.
			// The message is the ClientConfiguration.1 text followed by the RMI exception's class
			// name.
			Exception down = assertThrows(Exception.class, () -> configuration.connectTo("down", listener));
			assertTrue(down.getMessage().startsWith(Messages.getString("ClientConfiguration.1") + "java.rmi.RemoteException"));
			assertEquals(List.of("connecting 0 0 rmi://localhost", "fail 0 0 rmi://localhost", "connecting 0 1 rmi://localhost",
					"fail 0 1 rmi://localhost"), events);
			// An unknown name fails before any attempt, so the null listener is never called. The
			// message is the ClientConfiguration.0 text, then the name, then a closing quote.
			assertEquals(Messages.getString("ClientConfiguration.0") + "nope\"", assertThrows(Exception.class, () -> configuration.connectTo("nope", null)).getMessage());

			EngineFactory.setClientConfiguration(file.toString());
			assertTrue(EngineFactory.connectionExists("shared"));
			assertFalse(EngineFactory.connectionExists("nope"));
			// This property is cleared in the finally block, so later tests do not see it.
			System.setProperty("xdi.runtime.client.configuration.file.path", file.toString());
			ClassLoader previous = Thread.currentThread().getContextClassLoader();
			List<URL> classPath = new ArrayList<>();
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
				classPath.add(new File(entry).toURI().toURL());
			// The parent is the platform loader, not the application loader, so EngineFactory is
			// loaded again with fresh static state and can only learn its configuration from the
			// property.
			try (URLClassLoader fresh = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
				// a newly loaded EngineFactory reads the file that the system property names
				Thread.currentThread().setContextClassLoader(fresh);
				// The call is made by reflection because the copy's class differs from the
				// EngineFactory the test compiled against.
				assertEquals(true, fresh.loadClass(EngineFactory.class.getName()).getMethod("connectionExists", String.class).invoke(null, "shared"));
			} finally {
				Thread.currentThread().setContextClassLoader(previous);
				System.clearProperty("xdi.runtime.client.configuration.file.path");
			}
			// Goes through the EngineFactory configured by the setter above, with no listener, and
			// reaches the HTTP runtime of priority 2.
			assertEquals(RestEndpoints.API_VERSION, EngineFactory.connectTo("shared", null).getRemoteObject().getApiVersion());
		} finally {
			standIn.stop();
		}
	}

	@Test
	void triesTheOtherRuntimesOfAPriority() throws Exception {
		RuntimeStandIn standIn = RuntimeStandIn.start(0, 0, null);
		try {
			// Neither runtime has a priority attribute, so both share one priority: the first is
			// on a dead port and the second is the live RMI port.
			String xml = "<client><connection name=\"c\"><runtime host=\"rmi://localhost\" port=\"" + deadPort() + "\"/>"
					+ "<runtime host=\"rmi://localhost\" port=\"" + standIn.getRmiPort() + "\"/></connection></client>";
			ClientConfiguration configuration = ClientConfiguration.getClientConfiguration(new ByteArrayInputStream(xml.getBytes()));
			configuration.getConnection("c").strategy = new ClientConfiguration.FirstStrategy(); // elects the runtime that is down
			// The connection still succeeds, so after the elected runtime fails, the other runtime
			// of the same priority is tried.
			assertTrue(configuration.connectTo("c", null).getRemoteObject().isConnected());
			// The proxy receives the same Connection object whose strategy was replaced above.
			assertTrue(new EngineConnectionForTestProxy(configuration.getConnection("c")).createProxy().isConnected());
		} finally {
			standIn.stop();
		}
	}

	@Test
	void proxyMovesToTheNextRuntimeWhenOneStops() throws Exception {
		RuntimeStandIn first = RuntimeStandIn.start(0, 0, null);
		RuntimeStandIn second = RuntimeStandIn.start(0, 0, null);
		try {
			// retry="0" with two live servers at priorities 1 and 2, so moving away from the first
			// depends on the second priority and not on retries.
			String xml = "<client><connection name=\"c\" retry=\"0\" delay=\"1\">"
					+ "<runtime host=\"rmi://localhost\" port=\"" + first.getRmiPort() + "\" priority=\"1\"/>"
					+ "<runtime host=\"rmi://localhost\" port=\"" + second.getRmiPort() + "\" priority=\"2\"/></connection></client>";
			ClientConfiguration configuration = ClientConfiguration.getClientConfiguration(new ByteArrayInputStream(xml.getBytes()));
			IEngineServerAPIV1_2 proxy = new EngineConnectionForTestProxy(configuration.getConnection("c")).createProxy();
			assertTrue(proxy.isConnected());
			first.stop();
			Thread.sleep(100); // RMI checks an idle connection before reusing it once its last round trip time has passed
			// The call succeeds after first has stopped, which means the proxy now answers through
			// second.
			assertEquals(RestEndpoints.API_VERSION, proxy.getApiVersion());
		} finally {
			second.stop();
		}
	}
}

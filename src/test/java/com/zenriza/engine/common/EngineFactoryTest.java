package com.zenriza.engine.common;

import static org.junit.jupiter.api.Assertions.*;

import com.zenriza.engine.common.security.ConnectionException;
import com.zenriza.engine.core.common.LocalSession;
import com.zenriza.standin.RestEndpoints;
import com.zenriza.standin.RuntimeStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.junit.jupiter.api.io.TempDir;

public class EngineFactoryTest {

	/**
	 * GOOD gives the plain password under uncryptedPassword, and WRONG gives a wrong value under
	 * password; both use the user admin from the security file.
	 */
	static final Map<String, String> GOOD = Map.of("user", "admin", "uncryptedPassword", "secret");
	static final Map<String, String> WRONG = Map.of("user", "admin", "password", "guess");

	@TempDir
	Path dir;
	RuntimeStandIn standIn;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system choose free HTTP and RMI ports, which are read back through the
		// getters. The security file declares the one user admin.
		standIn = RuntimeStandIn.start(0, 0, Files.writeString(dir.resolve("security.xml"),
				"<security><user name=\"admin\" uncryptedPassword=\"secret\"/></security>").toFile());
	}

	@AfterEach
	void stop() throws Exception {
		standIn.stop();
	}

	@Test
	void httpClientCallsTheRuntimeAndShowsItsRefusal() throws Exception {
		LocalSession session = EngineFactory.getEngine("http://localhost", standIn.getHttpPort(), GOOD);
		assertFalse(session.isUsingSsl());
		assertTrue(session.getRemoteObject().isConnected());
		assertEquals(RestEndpoints.API_VERSION, session.getRemoteObject().getApiVersion());

		RemoteException refused = assertThrows(RemoteException.class, () -> EngineFactory.getEngine("http://localhost", standIn.getHttpPort(), WRONG));
		// The refusal arrives wrapped in a RemoteException. Its cause carries the message a
		// ConnectionException for admin would have.
		assertEquals(new ConnectionException("admin").getMessage(), refused.getCause().getMessage());
	}

	@Test
	void rmiClientLogsInAndReadsItsSession() throws Exception {
		for (String host : new String[] { "rmi://localhost", "localhost" }) {
			LocalSession session = EngineFactory.getEngine(host, standIn.getRmiPort(), GOOD);
			assertFalse(session.isUsingSsl());
			IRemoteSessionV01 remote = (IRemoteSessionV01) session.getRemoteObject();
			assertEquals(RestEndpoints.API_VERSION, remote.getApiVersion());
			Map<String, Object> info = remote.getRemoteSessionInfo();
			assertEquals("admin", info.get("user"));
			assertNotNull(info.get("sessionId"));
			// Each session is logged out, so the second host opens a new session and does not
			// reuse the first.
			remote.logout();
		}
		RemoteException refused = assertThrows(RemoteException.class, () -> EngineFactory.getEngine("rmi://localhost", standIn.getRmiPort(), WRONG));
		assertInstanceOf(ConnectionException.class, refused.getCause());
	}

	/** The first byte of each connection that connect opens to the listening port it is given; connect must fail. */
	public static List<Integer> firstBytes(ThrowingConsumer<Integer> connect) throws Exception {
		// The list is written by the accepting thread and read by the test thread, so it is a
		// thread-safe copy-on-write list.
		List<Integer> firstBytes = new CopyOnWriteArrayList<>();
		try (ServerSocket runtime = new ServerSocket(0)) {
			// The acceptor loops until the server socket is closed at the end of the try block.
			// accept then throws, which ends the thread.
			new Thread(() -> {
				try {
					while (true)
						try (Socket socket = runtime.accept()) {
							// Records only the first byte, or -1 if the client closed without
							// sending anything.
							firstBytes.add(socket.getInputStream().read());
						}
				} catch (IOException closed) {
				}
			}).start();
			// The bare socket never answers a handshake, so connect must throw; the bytes it sent
			// have been recorded by then.
			assertThrows(Exception.class, () -> connect.accept(runtime.getLocalPort()));
		}
		return firstBytes;
	}

	@Test
	void enableSslOpensEachConnectionWithATlsHandshake() throws Exception {
		// The trailing 1 asks for SSL on both the RMI host and the HTTP host.
		for (String host : new String[] { "localhost", "http://localhost" }) {
			// 0x16 starts a TLS handshake record, not a plain request
			assertEquals(0x16, firstBytes(port -> EngineFactory.getEngine(host, port, GOOD, 1)).get(0), host);
		}
	}

	@Test
	void mainPrintsSslAndApiVersionOfTheConfiguredRuntime() throws Exception {
		RuntimeStandIn open = RuntimeStandIn.start(0, 0, null);
		System.setProperty("com.zenriza.engine.common.EngineFactory.host", "localhost");
		System.setProperty("com.zenriza.engine.common.EngineFactory.port", String.valueOf(open.getRmiPort()));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is redirected with autoflush so every line that main prints is captured
		// before it throws.
		System.setOut(new PrintStream(printed, true));
		try {
			// after printing, main parses the text "toto", which is not JSON
			assertThrows(XMLStreamException.class, () -> EngineFactory.main(new String[0]));
		} finally {
			System.setOut(out);
			System.clearProperty("com.zenriza.engine.common.EngineFactory.host");
			System.clearProperty("com.zenriza.engine.common.EngineFactory.port");
			open.stop();
		}
		// main prints the SSL flag false, then the API version, each followed by the platform line
		// separator.
		assertEquals("false" + System.lineSeparator() + RestEndpoints.API_VERSION + System.lineSeparator(), printed.toString());
	}
}

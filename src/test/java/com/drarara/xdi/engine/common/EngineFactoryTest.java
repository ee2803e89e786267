package com.drarara.xdi.engine.common;

import static org.junit.jupiter.api.Assertions.*;

import com.zenriza.engine.common.security.ConnectionException;
import com.zenriza.engine.core.common.LocalSession;
import com.zenriza.standin.RestEndpoints;
import com.zenriza.standin.RuntimeStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EngineFactoryTest {

	@Test
	void httpClientCallsTheRuntimeAndRefusesRmi(@TempDir Path dir) throws Exception {
		// The security file defines the only user, admin, whom the logins below use.
		RuntimeStandIn standIn = RuntimeStandIn.start(0, 0, Files.writeString(dir.resolve("security.xml"),
				"<security><user name=\"admin\" uncryptedPassword=\"secret\"/></security>").toFile());
		try {
			// The host is accepted with and without an http scheme, and each time the session
			// reaches the same API version.
			for (String host : new String[] { "http://localhost", "localhost" }) {
				LocalSession session = EngineFactory.getEngine(host, standIn.getHttpPort(), Map.of("user", "admin", "uncryptedPassword", "secret"));
				assertFalse(session.isUsingSsl());
				assertEquals(RestEndpoints.API_VERSION, session.getRemoteObject().getApiVersion());
			}
			// the refusal comes as the cause: isConnected declares only RemoteException
			Throwable refused = assertThrows(Exception.class,
					() -> EngineFactory.getEngine("http://localhost", standIn.getHttpPort(), Map.of("user", "admin", "password", "guess"))).getCause();
			// The refused login's message matches the one a ConnectionException for that user
			// carries.
			assertEquals(new ConnectionException("admin").getMessage(), refused.getMessage());
		} finally {
			standIn.stop();
		}
		// For both schemes the message is the factory's own rather than a connection error, even
		// though nothing is running any more.
		for (String host : new String[] { "rmi://localhost", "rmis://localhost" }) {
			Exception e = assertThrows(Exception.class, () -> EngineFactory.getEngine(host, 1099, null));
			assertEquals(Messages.getString("EngineFactory.5"), e.getMessage());
		}
	}

	@Test
	void enableSslOpensTheConnectionWithATlsHandshake() throws Exception {
		// 0x16 starts a TLS handshake record, not a plain request
		assertEquals(0x16, com.zenriza.engine.common.EngineFactoryTest.firstBytes(port -> EngineFactory.getEngine("localhost", port, null, 1)).get(0));
	}
}

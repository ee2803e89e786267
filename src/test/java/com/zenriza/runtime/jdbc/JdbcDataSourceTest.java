/*
 * Tests JdbcDataSource against a named in-memory H2 database in every mode, checking that each
 * connection has run the init SQL and carries the added property, and that globalPool data sources
 * share, keep or drop their pools. H2's SESSION_ID shows whether two getConnection calls got the
 * same physical connection.
 */
package com.zenriza.runtime.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import com.zenriza.engine.core.LoggerService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class JdbcDataSourceTest {

	static JdbcDataSource h2(JdbcDataSource.Mode mode, String id) {
		JdbcDataSource ds = new JdbcDataSource(mode, "scope", id);
		ds.setDriverClassName("org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps the named H2 database alive after its last connection closes.
		ds.setUrl("jdbc:h2:mem:jds;DB_CLOSE_DELAY=-1");
		ds.setUsername("sa");
		ds.setPassword("");
		ds.setConnectionInitSqls(List.of("SET @INIT = 5"));
		ds.addConnectionProperty("LOCK_TIMEOUT", "4321");
		ds.setLogger(LoggerService.getCurrent().getLogger("com.zenriza.engine.jdbc"));
		return ds;
	}

	/** Checks the init SQL and the property, and returns the H2 session of the connection. */
	static int session(JdbcDataSource ds) throws Exception {
		try (Connection connection = ds.getConnection()) {
			// @INIT is set by the init SQL and LOCK_TIMEOUT() reflects the LOCK_TIMEOUT property,
			// so 5 and 4321 prove both were applied.
			ResultSet rs = connection.createStatement().executeQuery("SELECT @INIT, LOCK_TIMEOUT(), SESSION_ID()");
			assertTrue(rs.next());
			assertEquals(5, rs.getInt(1));
			assertEquals(4321, rs.getInt(2));
			return rs.getInt(3);
		}
	}

	@Test
	void everyModeConnectsWithInitSqlAndProperties() throws Exception {
		for (JdbcDataSource.Mode mode : JdbcDataSource.Mode.values()) {
			JdbcDataSource ds = h2(mode, "modes");
			session(ds);
			ds.close();
		}
	}

	@Test
	void globalPoolIsSharedBySameIdUserAndPassword() throws Exception {
		int first = session(h2(JdbcDataSource.Mode.globalPool, "shared"));
		// The same id, user and password give the same pooled session; another id gives another
		// pool.
		assertEquals(first, session(h2(JdbcDataSource.Mode.globalPool, "shared")));
		assertNotEquals(first, session(h2(JdbcDataSource.Mode.globalPool, "other")));
	}

	@Test
	void cleanerKeepsTheDataSourceOnItsPool() throws Exception {
		JdbcDataSource.thread = null;
		JdbcDataSource ds = h2(JdbcDataSource.Mode.globalPool, "cleaned");
		// Polling every 20 ms while sleeping 300 ms lets the cleaner run many times, yet the next
		// session must be the first one; the interval is then set back to 1000 * 60 * 20 ms, 20
		// minutes.
		ds.connectionCleanerPollInt = 20;
		int first = session(ds);
		Thread.sleep(300);
		ds.connectionCleanerPollInt = 1000 * 60 * 20;
		assertEquals(first, session(ds));
	}

	@Test
	void cleanerRetiresAnUnusedPoolOfADataSourceWithoutLogger() throws Exception {
		JdbcDataSource.thread = null;
		JdbcDataSource ds = h2(JdbcDataSource.Mode.globalPool, "retired");
		ds.setLogger(null); // as when setLogger is never called
		// Eviction every 20 ms, idleness after 1 ms and a zero inactivity timeout let the cleaner
		// retire the pool soon after the session closes.
		ds.timeBetweenEvictionRunMillis = 20;
		ds.minEvictableIdleTimeMillis = 1;
		ds.inactiveDatasourceTimeout = 0;
		ds.connectionCleanerPollInt = 20;
		session(ds);
		// Pool keys begin with scope followed by id, here scoperetired; the loop waits up to 100
		// times 50 ms, 5 seconds, for the key to go.
		for (int i = 0; i < 100 && JdbcDataSource.activeDataSource.keySet().stream().anyMatch(k -> k.startsWith("scoperetired")); i++) {
			Thread.sleep(50);
		}
		ds.connectionCleanerPollInt = 1000 * 60 * 20;
		assertFalse(JdbcDataSource.activeDataSource.keySet().stream().anyMatch(k -> k.startsWith("scoperetired")));
	}
}

/*
 * Tests DataSourceManager against in-memory H2 databases, pooled and not, with configurations
 * built by the h2 helpers. It covers caching a source per configuration, settings applied when a
 * connection opens, a property with no value, cleanup after a failing init statement, messages for
 * an unknown driver or module, and a hidden cause when a secret parameter is involved.
 */
package com.drarara.xdi.runtime.connection.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import com.drarara.xdi.engine.common.exceptions.SecretStatementException;
import com.zenriza.engine.core.externalvalueresolver.ExternalValueResolverManagerTest;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSourceManagerTest {

	static DataSourceConfiguration h2(String db, boolean pooled) throws Exception {
		DataSourceConfiguration configuration = new DataSourceConfiguration().enablePool(pooled);
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so later connections in a test see the same data.
		configuration.jdbcParameters().driver("org.h2.Driver").url("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1").username("sa").password("");
		return configuration;
	}

	static DataSourceConfiguration h2WithSettings(boolean pooled) throws Exception {
		// The name ends with the pooled flag (dsmtrue or dsmfalse), so pooled and non-pooled
		// sources use separate databases.
		DataSourceConfiguration configuration = h2("dsm" + pooled, pooled);
		// Each setting is checked once a connection is open: autocommit is off, the init statement
		// sets @INIT to 7, LOCK_TIMEOUT becomes 4321, and the pool's keep-alive is 60000 ms.
		configuration.jdbcParameters().autocommit(false).connectionInitSqls(List.of("SET @INIT = 7")).addProperty("LOCK_TIMEOUT", "4321").keepAliveTime(60000);
		return configuration;
	}

	@Test
	void pooledAndNonPooledSourcesGiveConfiguredConnections() throws Exception {
		// A context loader that cannot see the driver: the lookup falls back on the library's own loader.
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			for (boolean pooled : new boolean[] { true, false }) {
				DataSource ds = DataSourceManager.instance().getDataSource(h2WithSettings(pooled));
				// An equal configuration built anew returns the same instance, while flipping the
				// pool flag returns a different one.
				assertSame(ds, DataSourceManager.instance().getDataSource(h2WithSettings(pooled)));
				assertNotSame(ds, DataSourceManager.instance().getDataSource(h2WithSettings(!pooled)));
				try (Connection connection = ds.getConnection()) {
					assertFalse(connection.getAutoCommit());
					// LOCK_TIMEOUT() reports the session's timeout, which shows that the added
					// property reached the connection.
					ResultSet rs = connection.createStatement().executeQuery("SELECT @INIT, LOCK_TIMEOUT()");
					assertTrue(rs.next());
					assertEquals(7, rs.getInt(1));
					assertEquals(4321, rs.getInt(2));
				}
				if (pooled) {
					// Only the pooled source unwraps to a Hikari source, where the keep-alive can
					// be read back.
					assertEquals(60000, ds.unwrap(HikariDataSource.class).getKeepaliveTime());
				}
			}
		} finally {
			// Restored even when an assertion fails, so later tests keep the usual loader.
			Thread.currentThread().setContextClassLoader(context);
		}
	}

	@Test
	void aPropertyWithoutValueIsLeftOut() throws Exception {
		DataSourceConfiguration configuration = h2("dsmNoValue", false);
		// A null value must not break the connection; isValid, with a one-second timeout, shows
		// that it opened.
		configuration.jdbcParameters().addProperty("LOCK_TIMEOUT", null);
		try (Connection connection = DataSourceManager.instance().getDataSource(configuration).getConnection()) {
			assertTrue(connection.isValid(1));
		}
	}

	@Test
	void failingInitSqlClosesTheOpenedConnection() throws Exception {
		DataSourceConfiguration configuration = h2("dsmInit", false);
		configuration.jdbcParameters().connectionInitSqls(List.of("SELECT * FROM NO_SUCH_TABLE"));
		assertThrows(SQLException.class, () -> DataSourceManager.instance().getDataSource(configuration).getConnection());
		// Opens a fresh session; if the failed attempt had left its connection open, the count
		// would be two, not one.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:dsmInit", "sa", "")) {
			ResultSet rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void unknownDriverOrModuleFailsWithItsMessage() throws Exception {
		for (boolean pooled : new boolean[] { true, false }) {
			DataSourceConfiguration noDriver = h2("dsmErr", pooled);
			// Both errors arrive as the cause of the SQLException, with the same message whether
			// pooled or not.
			noDriver.jdbcParameters().driver("org.example.NoDriver");
			SQLException e = assertThrows(SQLException.class, () -> DataSourceManager.instance().getDataSource(noDriver).getConnection());
			assertEquals("Cannot load the JDBC driver org.example.NoDriver with the class loader of the module internal", e.getCause().getMessage());

			DataSourceConfiguration noModule = h2("dsmErr", pooled);
			noModule.jdbcParameters().moduleName("nowhere");
			e = assertThrows(SQLException.class, () -> DataSourceManager.instance().getDataSource(noModule).getConnection());
			assertEquals("No class loader found for the module nowhere", e.getCause().getMessage());
		}
	}

	@Test
	void failureOnSecretParametersHidesTheCause(@TempDir File dir) throws Exception {
		ExternalValueResolverManagerTest.configure(dir, "pw=wrong\n");
		// Checks the resolver first: the reference inside the URL becomes the configured value,
		// wrong.
		assertEquals("jdbc:h2:mem:wrong", new JdbcParameters().url("jdbc:h2:mem:%ext{vault:pw}").getUrl());
		// Opening with the empty password first creates dsmSecret with user sa, so the later
		// logins with the resolved password, wrong, are refused.
		try (Connection open = DataSourceManager.instance().getDataSource(h2("dsmSecret", false)).getConnection()) {
			for (boolean pooled : new boolean[] { true, false }) {
				DataSourceConfiguration secret = h2("dsmSecret", pooled);
				// The 250 ms timeout keeps the pooled attempt from waiting long for a connection
				// that cannot open.
				secret.jdbcParameters().password("%ext{vault:pw}").connectionTimeout(250);
				SQLException e = assertThrows(SQLException.class, () -> DataSourceManager.instance().getDataSource(secret).getConnection());
				// The cause is the secret-specific exception with nothing chained under it, so the
				// driver's own error stays hidden.
				assertInstanceOf(SecretStatementException.class, e.getCause());
				assertNull(e.getCause().getCause());
			}
		}
	}
}

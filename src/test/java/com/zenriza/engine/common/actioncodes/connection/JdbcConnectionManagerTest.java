package com.zenriza.engine.common.actioncodes.connection;

import static org.junit.jupiter.api.Assertions.*;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;
import com.drarara.xdi.runtime.connection.jdbc.DataSourceConfiguration;
import com.zenriza.engine.core.manager.RuntimeContext;
import com.zenriza.standin.action.ActionContextStandIn;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class JdbcConnectionManagerTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive when its last connection closes, so all
	 * connections and tests share table JCM.
	 */
	static final String URL = "jdbc:h2:mem:jcm;DB_CLOSE_DELAY=-1";

	static ActionContextStandIn context(Map<String, String> connectionParameters) throws Exception {
		RuntimeContext runtime = new RuntimeContext();
		// Runtime defaults of 11 and 22 are used when neither the parameters nor the connection
		// give a size.
		runtime.DEFAULT_FETCH_SIZE = 11;
		runtime.DEFAULT_BATCH_SIZE = 22;
		// The context id 42 is used later in the name of the pooled connection, db.POOLED.42.
		ActionContextStandIn context = new ActionContextStandIn("action", "42", runtime);
		DataSourceConfiguration configuration = new DataSourceConfiguration().enablePool(true);
		configuration.jdbcParameters().driver("org.h2.Driver").url(URL).username("sa").password("");
		context.declareConnection("db", configuration, connectionParameters);
		return context;
	}

	static JdbcConnectionManager manager(ActionContextStandIn context, String type) {
		// The empty prefix keeps the parameter names plain. The final flag is true only for
		// SELECT, which marks the manager as a reader.
		return new JdbcConnectionManager(type, "", context, LogManager.getLogger(JdbcConnectionManagerTest.class), "SELECT".equals(type));
	}

	static int count(Connection connection) throws Exception {
		ResultSet rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM JCM");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	void transactionTypesCommitRollbackAndClose() throws Exception {
		ActionContextStandIn context = context(Map.of());
		JdbcConnectionManager tx = manager(context, "INSERT");
		// A COMMIT transaction named T9 commits once every 2 rows and uses serializable isolation.
		tx.prepareConnection("db", Map.of("TRANSACTION_TYPE", "COMMIT", "TRANSACTION_NAME", "T9", "TRANSACTION_COMMIT_NB", 2,
				"TRANSACTION_ISOLATION", "TRANSACTION_SERIALIZABLE"));
		Connection connection = tx.setConnection();
		// The transaction connection is registered in the data source as db.T9, the connection
		// name plus the transaction name.
		assertSame(connection, context.getConnectionManager("db").getRuntimeDataSource().getConnection("db.T9").getUnderlyingConnection());
		assertFalse(connection.getAutoCommit());
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, connection.getTransactionIsolation());

		JdbcConnectionManager auto = manager(context, "INSERT");
		// prepareConnection returns 0 for a declared connection with no parameters.
		assertEquals(0, auto.prepareConnection("db", Map.of()));
		Connection pooled = auto.setConnection();
		assertTrue(pooled.getAutoCommit());
		assertSame(pooled, context.getConnectionManager("db").getRuntimeDataSource().getConnection("db.POOLED.42").getUnderlyingConnection());
		pooled.createStatement().execute("CREATE TABLE IF NOT EXISTS JCM(ID INT)");
		pooled.createStatement().execute("DELETE FROM JCM");

		connection.createStatement().execute("INSERT INTO JCM VALUES (1)");
		// With a commit count of 2, commit(1) does not commit yet, so the pooled connection still
		// counts 0; commit(2) commits and it counts 1.
		tx.commit(1);
		assertEquals(0, count(pooled));
		tx.commit(2);
		assertEquals(1, count(pooled));
		tx.prepareStatement("INSERT INTO JCM VALUES (2)").executeUpdate();
		// The rollback removes the second row, which was never committed, and row 1 stays.
		tx.rollback();
		assertEquals(1, count(connection));

		// Closing the manager closes the pooled connection, but the named transaction connection
		// stays open. The test then closes it itself.
		auto.close();
		assertTrue(pooled.isClosed());
		tx.close();
		assertFalse(connection.isClosed());
		connection.close();
	}

	@Test
	void sizesComeFromParametersThenConnectionThenRuntime() throws Exception {
		// The map is mutable because it is cleared after the first round; later rounds then fall
		// back to the connection values and the runtime defaults.
		Map<String, Object> params = new HashMap<>(Map.of("FETCH_SIZE", 5, "BATCH_SIZE", 6, "SCHEMA_NAME", "S"));
		ActionContextStandIn declared = context(Map.of("JDBC.FETCH_SIZE", "7", "JDBC.BATCH_SIZE", "8"));
		ActionContextStandIn undeclared = context(Map.of());
		// Rows hold the expected fetch and batch sizes: parameters 5 and 6, connection settings 7
		// and 8, then runtime defaults 11 and 22.
		int[][] expected = { { 5, 6 }, { 7, 8 }, { 11, 22 } };
		for (int i = 0; i < expected.length; i++) {
			// The third round uses the context without JDBC settings, so only the runtime defaults
			// are left.
			JdbcConnectionManager select = manager(i == 2 ? undeclared : declared, "SELECT");
			JdbcConnectionManager insert = manager(i == 2 ? undeclared : declared, "INSERT");
			for (JdbcConnectionManager m : new JdbcConnectionManager[] { select, insert }) {
				m.prepareConnection("db", params);
				m.setConnection();
				m.close();
			}
			assertEquals(expected[i][0], select.getSqlServerFetchSize());
			assertEquals(expected[i][1], insert.getSqlServerBatchSize());
			// The schema comes only from SCHEMA_NAME, with a dot added after it, so the later
			// rounds give an empty string.
			assertEquals(i == 0 ? "S." : "", select.getSqlSchemaName());
			params.clear();
		}
	}

	@Test
	void withoutPrefixTheParametersKeepTheirPlainNames() throws Exception {
		// With a null prefix, BATCH_SIZE is read under its plain name.
		JdbcConnectionManager m = new JdbcConnectionManager("INSERT", null, context(Map.of()), LogManager.getLogger(JdbcConnectionManagerTest.class), false);
		m.prepareConnection("db", Map.of("BATCH_SIZE", 6));
		assertEquals(6, m.getSqlServerBatchSize());
	}

	@Test
	void readModeCommitOrRollbackTurnsAutocommitOffFromTheFirstConnection() throws Exception {
		// READ_AUTOCOMMIT_MODE CommitOrRollback turns autocommit off for a reader from its first
		// connection.
		JdbcConnectionManager select = manager(context(Map.of("JDBC.READ_AUTOCOMMIT_MODE", "CommitOrRollback")), "SELECT");
		select.prepareConnection("db", Map.of());
		assertFalse(select.setConnection().getAutoCommit());
		select.close();
	}

	@Test
	void undeclaredOrMissingConnection() throws Exception {
		JdbcConnectionManager m = manager(context(Map.of()), "INSERT");
		// A null connection name gives -1. An undeclared name passes prepareConnection and is only
		// refused when setConnection runs.
		assertEquals(-1, m.prepareConnection(null, Map.of()));
		m.prepareConnection("nodb", Map.of());
		assertEquals("Connection not declared: nodb", assertThrows(EngineExceptionI.class, m::setConnection).getMessage());
	}
}

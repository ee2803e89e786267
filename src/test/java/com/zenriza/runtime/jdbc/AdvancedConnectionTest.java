/*
 * Tests statement reuse in AdvancedConnection around an H2 connection: with reuse on, preparing
 * the same SQL again returns the same statement, which stays usable after its own close and fails
 * only once the connection closes; with reuse off, each call gives a new statement that close
 * really closes.
 */
package com.zenriza.runtime.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class AdvancedConnectionTest {

	static Connection h2() throws SQLException {
		return DriverManager.getConnection("jdbc:h2:mem:adv", "sa", "");
	}

	@Test
	void reusedStatementsStayOpenUntilTheConnectionCloses() throws Exception {
		Connection connection = new AdvancedConnection(h2(), true);
		PreparedStatement ps = connection.prepareStatement("SELECT ?");
		assertSame(ps, connection.prepareStatement("SELECT ?"));
		assertNotSame(ps, connection.prepareStatement("SELECT 1"));
		// The statement reports the wrapping connection, not the H2 one.
		assertSame(connection, ps.getConnection());
		ps.setInt(1, 3);
		ps.executeQuery().close();
		ps.close();
		ps.setInt(1, 4);
		assertTrue(ps.executeQuery().next());
		connection.close();
		assertThrows(SQLException.class, ps::executeQuery);
	}

	@Test
	void withoutReuseEachCallGivesANewStatement() throws Exception {
		try (Connection connection = new AdvancedConnection(h2(), false)) {
			PreparedStatement ps = connection.prepareStatement("SELECT 1");
			assertNotSame(ps, connection.prepareStatement("SELECT 1"));
			ps.close();
			assertTrue(ps.isClosed());
		}
	}
}

/*
 * Tests JdbcPreparedStatementToResultSet, a PreparedStatement whose executed rows are delivered to
 * one or more named ResultSets. Columns are declared with setColumn and readers are named with
 * setConsumers. Each executeUpdate, or each batch entry passed to executeBatch, then pushes a row,
 * and close ends the result sets. Alternatively, fill copies an input ResultSet, and the two
 * setups exclude each other. Readers run on other threads so that writing and reading proceed
 * together.
 */
package com.zenriza.runtime.api.impl.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The timeout stops a test whose reader never sees the end of its rows.
 */
@Timeout(60)
class JdbcPreparedStatementToResultSetTest {

	/** Reads every row of the result set in another thread, as the runtime's reading side does. */
	static CompletableFuture<List<String>> readAll(ResultSet rs, String... labels) {
		return CompletableFuture.supplyAsync(() -> {
			List<String> rows = new ArrayList<>();
			try {
				while (rs.next()) {
					StringBuilder row = new StringBuilder();
					for (String label : labels) {
						row.append(rs.getObject(label)).append(';');
					}
					rows.add(row.toString());
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			return rows;
		});
	}

	@Test
	void rowsAreReadBackInOrderByEveryNamedResultSet() throws Exception {
		// Each pass runs once with in-memory queues and once with file-backed queues.
		for (boolean fileQueue : new boolean[] { false, true }) {
			JdbcPreparedStatementToResultSet ps = new JdbcPreparedStatementToResultSet();
			ps.setColumn(1, "ID", Types.INTEGER, false);
			// A column type can be given as a java.sql.Types code or as a type name.
			ps.setColumn(2, "Name", "VARCHAR", true);
			ps.setColumn(3, "D", Types.DATE, false);
			ps.setConsumers(fileQueue, "a", "b");
			// Reader a finds the columns by "id" and reader b by "d", even though they were
			// declared as "ID" and "D".
			CompletableFuture<List<String>> a = readAll(ps.getResultSet("a"), "id", "Name", "D");
			CompletableFuture<List<String>> b = readAll(ps.getResultSet("b"), "ID", "Name", "d");

			ps.setInt(1, 1);
			ps.setString(2, "first");
			ps.setDate(3, Date.valueOf("2024-01-02"));
			// executeUpdate pushes one row from the bound parameters and reports a count of 1.
			assertEquals(1, ps.executeUpdate());
			// more rows than a file queue keeps in memory, so that it writes the rest to files
			for (int i = 2; i <= 1005; i++) {
				// Parameters can be set by column label as well as by index.
				ps.setInt("id", i);
				ps.setString("Name", "r" + i);
				ps.setNull("D", Types.DATE);
				ps.addBatch();
			}
			// The batch holds 1004 rows, ids 2 to 1005, so with the first row each reader gets
			// 1005 rows.
			assertEquals(1004, ps.executeBatch().length);
			SQLDataException unknown = assertThrows(SQLDataException.class, () -> ps.setString("name", "x"));
			assertEquals("Column label name does not exist", unknown.getMessage());
			// Closing ends both result sets, so the readers' loops finish.
			ps.close();

			for (List<String> rows : List.of(a.get(), b.get())) {
				assertEquals(1005, rows.size());
				assertEquals("1;first;2024-01-02;", rows.get(0));
				// The last row holds null in the date column that setNull filled.
				assertEquals("1005;r1005;null;", rows.get(1004));
			}
			assertTrue(ps.isClosed());
			// After close, setColumn, getMetaData and executeUpdate all throw, and a second close
			// is accepted.
			assertTrue(assertThrows(SQLException.class, () -> ps.setColumn(4, "X", Types.INTEGER, false)).getMessage().contains("closed"));
			assertTrue(assertThrows(SQLException.class, ps::getMetaData).getMessage().contains("closed"));
			assertThrows(SQLException.class, ps::executeUpdate);
			ps.close();
		}
	}

	@Test
	void fillCopiesAnInputResultSetToTheMonoResultSet() throws Exception {
		// An in-memory H2 database supplies a real ResultSet for fill, and real LOB objects in the
		// later tests.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:"); Statement st = c.createStatement()) {
			st.execute("create table t(id int, name varchar(10))");
			st.execute("insert into t values (1, 'a'), (2, null)");
			JdbcPreparedStatementToResultSet ps = new JdbcPreparedStatementToResultSet();
			ps.setInputResultSet(st.executeQuery("select * from t order by id"));
			// Once an input result set is given, declaring columns is refused.
			assertTrue(assertThrows(SQLException.class, () -> ps.setColumn(1, "X", Types.INTEGER, false)).getMessage().contains("input result set"));
			ps.setConsumers(false, JdbcPreparedStatementToResultSet.monoResultSet);
			// Consumers can be set only once.
			assertTrue(assertThrows(SQLException.class, () -> ps.setConsumers(true, "b")).getMessage().contains("already set"));
			// with the single "mono" result set, any id gives it
			CompletableFuture<List<String>> rows = readAll(ps.getResultSet("any"), "ID", "NAME");
			ps.fill();
			// The reader's loop has finished here even though end has not been called yet, only
			// fill.
			assertEquals(List.of("1;a;", "2;null;"), rows.get());
			ps.end();
			ps.close();

			JdbcPreparedStatementToResultSet defined = new JdbcPreparedStatementToResultSet();
			defined.setColumn(1, "ID", Types.INTEGER, false);
			// The other way round: once columns are declared, an input result set is refused.
			assertTrue(assertThrows(SQLException.class, () -> defined.setInputResultSet(st.executeQuery("select * from t"))).getMessage().contains("columns are defined"));
			defined.setConsumers(false, "a", "b");
			// When several consumers were named, a name outside them is refused.
			assertThrows(SQLException.class, () -> defined.getResultSet("c"));
		}
	}

	@Test
	void nclobWrittenIsReadBackAsNClob() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
			JdbcPreparedStatementToResultSet ps = new JdbcPreparedStatementToResultSet();
			ps.setColumn(1, "TEXT", Types.NCLOB, false);
			ps.setConsumers(false, "a");
			ResultSet rs = ps.getResultSet("a");
			CompletableFuture<String> read = CompletableFuture.supplyAsync(() -> {
				// The resource block closes the reading ResultSet once the row has been read.
				try (rs) {
					assertTrue(rs.next());
					return rs.getNClob("text").getSubString(1, 3);
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
			});
			NClob text = c.createNClob();
			text.setString(1, "tea");
			ps.setNClob(1, text);
			ps.executeUpdate();
			ps.close();
			assertEquals("tea", read.get());
		}
	}

	@Test
	void blobAndClobAreReadBackByGetObject() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
			JdbcPreparedStatementToResultSet ps = new JdbcPreparedStatementToResultSet();
			ps.setColumn(1, "B", Types.BLOB, false);
			ps.setColumn(2, "C", Types.CLOB, false);
			ps.setConsumers(false, "a");
			ResultSet rs = ps.getResultSet("a");
			CompletableFuture<String> read = CompletableFuture.supplyAsync(() -> {
				try (rs) {
					assertTrue(rs.next());
					// Blob and Clob columns come back from getObject as Blob and Clob, holding
					// "hi" and "tea" here.
					return new String(((Blob) rs.getObject("B")).getBytes(1, 2)) + ((Clob) rs.getObject("C")).getSubString(1, 3);
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
			});
			Blob bytes = c.createBlob();
			bytes.setBytes(1, "hi".getBytes());
			Clob text = c.createClob();
			text.setString(1, "tea");
			ps.setBlob(1, bytes);
			ps.setClob(2, text);
			ps.executeUpdate();
			ps.close();
			assertEquals("hitea", read.get());
		}
	}
}

/*
 * Tests that the named result set processor joins a parent and a child result set on their key
 * columns, builds lists, maps and computed values from the joined rows, and writes them to a
 * target statement that a reader reads back as a result set. The join helper declares every input,
 * value and output, attaches a reader to the target before calling run, and returns the rows the
 * reader collected. A second test checks that declarations naming unknown or duplicate items, or a
 * child without keys, are refused with EngineExceptionI messages.
 */
package com.zenriza.runtime.api.impl.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;
import com.zenriza.engine.core.jdbc.IPreparedStatementToResultSet;
import com.zenriza.standin.script.ScriptContextStandIn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;

/**
 * Any test running longer than 60 seconds fails, so a join whose reader never finishes ends the
 * run instead of blocking forever on rows.get().
 */
@Timeout(60)
class NamedResultSetsProcessorTest {

	/**
	 * Parent 1 has child values 10 and 20 and parent 2 has 5, so the joined rows carry the lists
	 * [10, 20] and [5] and the totals 30 and 5.
	 */
	private static final String ROWS = "create table parent(id int, name varchar(5)); create table child(id int, val int);"
			+ "insert into parent values (1, 'a'), (2, 'b'); insert into child values (1, 10), (1, 20), (2, 5)";

	/**
	 * Parent rows joined with their child rows into a map holding the parent's name and the list
	 * of child values, and their sum computed, all written to a target statement.
	 */
	private static List<String> join(Statement st, boolean byName) throws Exception {
		ScriptContextStandIn context = new ScriptContextStandIn();
		// Each query runs on its own new statement of the same connection, since executing a JDBC
		// statement again closes the result set it returned before.
		context.setObject("P", st.getConnection().createStatement().executeQuery("select * from parent order by id"));
		// With byName false the child key is aliased, giving select id pid, val, so the parent key
		// ID and the child key PID differ in name and the join must pair them without homonymy.
		context.setObject("C", st.getConnection().createStatement().executeQuery("select id " + (byName ? "" : "pid") + ", val from child order by id, val"));
		NamedResultSetsProcessor processor = new NamedResultSetsProcessor(context);
		processor.configureCompareKeysByHomonymy(byName);
		// P is declared with no parent and C with P as its parent; a parent must already be
		// declared, as the refusal test shows.
		processor.declareResultSet("P", null);
		processor.declareResultSet("C", "P");
		processor.declareResultSetKeyNames("P", List.of("ID"));
		processor.declareResultSetKeyNames("C", List.of(byName ? "ID" : "PID"));
		// Each value gets a target id naming a column of a declared result set; these ids are then
		// used as sources for the list, the map and the statement fields.
		processor.declareResultSetValue("pid", "P", "ID");
		processor.declareResultSetValue("pname", "P", "NAME");
		processor.declareResultSetValue("cval", "C", "VAL");
		processor.declareList("vals");
		// cval is gathered into vals over the child rows of one parent, so parent 1 gives [10,
		// 20].
		processor.declareListField("cval", "vals");
		processor.declareMap("m");
		// The map m gets the keys name and vals, read back as {name=a, vals=[10, 20]}.
		processor.declareMapField("pname", "m", "name");
		processor.declareMapField("vals", "m", "vals");
		// total depends on vals and sums its Integer elements: for parent 1, 10 + 20 gives 30,
		// declared as Types.INTEGER.
		processor.declareComputedValue("total", List.of("vals"), v -> ((List<?>) v.get("vals")).stream().mapToInt(o -> (Integer) o).sum(), Types.INTEGER);
		processor.declarePreparedStatement("out");
		// The fields ID, M and TOTAL become the columns the reader reads back.
		processor.declarePreparedStatementField("pid", "out", "ID");
		processor.declarePreparedStatementField("m", "out", "M");
		processor.declarePreparedStatementField("total", "out", "TOTAL");

		// the reading side takes the target statement by its id, and readies it
		IPreparedStatementToResultSet out = (IPreparedStatementToResultSet) context.waitObject("out");
		out.setConsumers(false, "r");
		// readAll gives a future; the reader is attached and the target marked ready before run
		// writes into it, and rows.get() then waits for that future.
		CompletableFuture<List<String>> rows = JdbcPreparedStatementToResultSetTest.readAll(out.getResultSet("r"), "id", "M", "TOTAL");
		context.setReady("out");
		processor.run();
		return rows.get();
	}

	@Test
	void parentAndChildRowsAreJoinedByKeysIntoTheTargetStatement() throws Exception {
		// The unnamed H2 in-memory URL gives each connection its own database, so both tests can
		// create the same tables.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:"); Statement st = c.createStatement()) {
			st.execute(ROWS);
			// Each expected row holds ID, M and TOTAL, each value followed by a semicolon.
			List<String> expected = List.of("1;{name=a, vals=[10, 20]};30;", "2;{name=b, vals=[5]};5;");
			assertEquals(expected, join(st, true));
			// The second join reads fresh result sets from the same tables with the child key
			// renamed, and must give the same rows.
			assertEquals(expected, join(st, false));
		}
	}

	/**
	 * Passes only if the call throws EngineExceptionI with a message containing the fragment; the
	 * fragment also serves as the failure message.
	 */
	private static void assertRefused(String message, Executable call) {
		assertTrue(assertThrows(EngineExceptionI.class, call).getMessage().contains(message), message);
	}

	@Test
	void declarationErrorsAreRefused() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:"); Statement st = c.createStatement()) {
			st.execute(ROWS);
			ScriptContextStandIn context = new ScriptContextStandIn();
			context.setObject("P", st.executeQuery("select * from parent"));
			context.setObject("S", "not a result set");
			NamedResultSetsProcessor processor = new NamedResultSetsProcessor(context);
			assertRefused("not a java.sql.ResultSet", () -> processor.declareResultSet("S", null));
			assertRefused("Parent InputResultSet has not been declared", () -> processor.declareResultSet("P", "X"));
			processor.declareResultSet("P", null);
			assertRefused("Unknown Input ResultSet", () -> processor.declareResultSetKeyNames("X", List.of("ID")));
			assertRefused("Unknown Input ResultSet", () -> processor.declareResultSetValue("pid", "X", "ID"));
			processor.declareResultSetValue("pid", "P", "ID");
			// A target id can be declared only once; pid is refused a second time even for another
			// column.
			assertRefused("TargetID already exists", () -> processor.declareResultSetValue("pid", "P", "NAME"));
			assertRefused("Unknown PreparedStatement", () -> processor.declarePreparedStatementField("pid", "X", "ID"));
			assertRefused("Unknown Map", () -> processor.declareMapField("pid", "X", "id"));
			assertRefused("Unknown List", () -> processor.declareListField("pid", "X"));
			// A computed value needs at least one value it depends on.
			assertRefused("cannot be empty", () -> processor.declareComputedValue("t", List.of(), v -> null, Types.INTEGER));

			context.setObject("C", st.getConnection().createStatement().executeQuery("select * from child"));
			processor.declareResultSet("C", "P");
			// Null key names on a child are accepted at declaration; the missing keys are refused
			// only when run starts.
			processor.declareResultSetKeyNames("C", null);
			assertRefused("without keys", processor::run);
		}
	}
}

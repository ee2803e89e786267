/*
 * Tests two comparators over JDBC rows: one compares declared key columns of the current rows of
 * two result sets, the other compares declared columns of one result set's current row with the
 * row before it. Both tests read the same five rows and move the cursors by hand, so each
 * assertion depends on which row each cursor is on. Two nulls count as equal, byte arrays compare
 * by content, and declaration errors throw EngineExceptionI.
 */
package com.zenriza.runtime.api.impl.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class ResultSetComparatorsTest {

	/**
	 * In o order: id 1 code a twice, id 1 code b with n 0, then id 2 code b twice; bin is 0102 for
	 * id 1 and 0103 for id 2, and n is null except in row 3.
	 */
	private static final String ROWS = "create table t(o int, id int, code varchar(5), bin varbinary(4), n int, d date);"
			+ "insert into t values (1, 1, 'a', X'0102', null, DATE '2024-01-02'), (2, 1, 'a', X'0102', null, DATE '2024-01-02'),"
			+ "(3, 1, 'b', X'0102', 0, DATE '2024-01-02'), (4, 2, 'b', X'0103', null, DATE '2024-01-02'), (5, 2, 'b', X'0103', null, DATE '2024-01-02')";
	/**
	 * Columns by position: 1 id, 2 code, 3 bin, 4 n, 5 d.
	 */
	private static final String QUERY = "select id, code, bin, n, d from t order by o";

	@Test
	void keyPairComparatorComparesTheCurrentRowsOfTwoResultSets() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:"); Statement st = c.createStatement(); Statement st2 = c.createStatement()) {
			st.execute(ROWS);
			ResultSet left = st.executeQuery(QUERY);
			// The two result sets come from separate statements, since a JDBC statement keeps only
			// one open result set.
			ResultSet right = st2.executeQuery(QUERY);
			ResultSetsKeyPairComparator keys = new ResultSetsKeyPairComparator(left, right);
			keys.declareKeyPairByHomonymy("ID");
			// BIN and bin, written in different case, pair the same column on both sides.
			keys.declareKeyPairByName("BIN", "bin");
			keys.declareKeyPairByPosition(4, 4);
			ResultSetsKeyPairComparator nulls = new ResultSetsKeyPairComparator(left, right);
			nulls.declareKeyPairByPosition(4, 4);
			ResultSetsKeyPairComparator dates = new ResultSetsKeyPairComparator(left, right);
			// Each configure call affects the pairs declared after it: the first D pair reads left
			// as Timestamp and right as Date, the second reads both as Timestamp.
			dates.configureGetDateAsTimestampLeft(true);
			dates.declareKeyPairByHomonymy("D");
			dates.configureGetDateAsTimestampRight(true);
			dates.declareKeyPairByHomonymy("D");

			left.next();
			right.next();
			// equal ints, byte arrays equal by content, two nulls
			assertTrue(keys.compare());
			// a Timestamp read on one side is not equal to a Date read on the other
			assertFalse(dates.compare());
			// Right moves to row 3, where n is 0, while left stays on row 1 with n null.
			right.next();
			right.next();
			// null against 0
			assertFalse(nulls.compare());
			// Right on row 4 has id 2 and bin 0103 against left's id 1 and 0102.
			right.next();
			assertFalse(keys.compare());

			// ID is an int and CODE a varchar, so the pair is refused.
			assertTrue(assertThrows(EngineExceptionI.class, () -> keys.declareKeyPairByName("ID", "CODE")).getMessage().contains("different JDBC Types"));
			assertThrows(EngineExceptionI.class, () -> keys.declareKeyPairByHomonymy("NOPE"));
			// A null left result set is refused when a key is declared, not when the comparator is
			// built.
			assertTrue(assertThrows(EngineExceptionI.class, () -> new ResultSetsKeyPairComparator(null, right).declareKeyPairByHomonymy("ID")).getMessage().contains("Left ResultSet"));
		}
	}

	@Test
	void previousRowComparatorSpotsKeyBreaks() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:"); Statement st = c.createStatement()) {
			st.execute(ROWS);
			ResultSet rs = st.executeQuery(QUERY);
			ResultSetPreviousRowComparator keys = new ResultSetPreviousRowComparator(rs);
			// Column 1 is declared twice and the duplicate is accepted.
			keys.declareKey(1);
			keys.declareKey(3);
			keys.declareKey(1);
			ResultSetPreviousRowComparator nulls = new ResultSetPreviousRowComparator(rs);
			nulls.declareKey(4);

			rs.next();
			// no previous row yet
			assertFalse(keys.compare());
			assertFalse(nulls.compare());
			// Keys can no longer be declared once compare has run.
			assertTrue(assertThrows(EngineExceptionI.class, () -> keys.declareKey(2)).getMessage().contains("after a first compare"));
			rs.next();
			// same id, byte arrays equal by content, two nulls
			assertTrue(keys.compare());
			assertTrue(nulls.compare());
			rs.next();
			// null before, 0 now
			assertFalse(nulls.compare());
			// The n change does not touch keys: row 3 keeps id 1 and bin 0102.
			assertTrue(keys.compare());
			rs.next();
			// Row 4 breaks the key with id 2 and bin 0103 after id 1 and 0102.
			assertFalse(keys.compare());
			rs.next();
			// Row 5 repeats row 4's id and bin.
			assertTrue(keys.compare());
		}
	}
}

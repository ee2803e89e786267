/*
 * Checks splitSqlScript: each separator outside quotes, line comments and block comments ends a
 * statement, the separator is dropped, and any text after the last separator is kept as a final
 * statement.
 */
package com.zenriza.engine.common.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class SqlUtilsTest {

	@Test
	void splitsOnSeparatorOutsideExclusions() {
		String script = "insert into t values ('a;b');\n-- note; here\nupdate t set x = 1;/* c; d */delete from t;\n";
		assertEquals(List.of("insert into t values ('a;b')", "\n-- note; here\nupdate t set x = 1", "/* c; d */delete from t\n"),
				SqlUtils.splitSqlScript(script, ";", "'", "--|\\n", "/\\*|\\*/"));
		// With only a separator given nothing is excluded, so the semicolon inside "-- x;" splits
		// the script too.
		assertEquals(List.of("a", "\n-- x", "\nb\n"), SqlUtils.splitSqlScript("a;\n-- x;\nb;\n", ";"));
	}

	@Test
	void keepsTheStatementsThatEndWithoutSeparator() {
		assertEquals(List.of("create table t(a int)", "\ninsert into t values (1)"),
				SqlUtils.splitSqlScript("create table t(a int);\ninsert into t values (1)", ";"));
		assertEquals(List.of("select 1"), SqlUtils.splitSqlScript("select 1", ";"));
	}
}

/*
 * Checks the table and column lookups of both CommonUtils classes against an in-memory H2 database
 * that holds one table T with column A.
 */
package com.zenriza.engine.common;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/** The table and field checks of both CommonUtils classes (this package's and com.drarara.xdi.engine.common's). */
class CommonUtilsExistsTest {

	@Test
	void tableAndFieldExistence() throws Exception {
		// Each test run gets a private in-memory database named cue. Closing the connection at the
		// end of the try block discards it.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:cue", "sa", "")) {
			c.createStatement().execute("CREATE TABLE T(A INT)");
			// The results are in the order: table T, missing table NOPE, column T.A, missing
			// column T.B.
			boolean[] expected = { true, false, true, false };
			// The schema is passed with its trailing dot. existsTable takes the table before the
			// schema, and existsField takes the schema first.
			assertArrayEquals(expected, new boolean[] { CommonUtils.existsTable(c, "T", "PUBLIC."), CommonUtils.existsTable(c, "NOPE", "PUBLIC."),
					CommonUtils.existsField(c, "PUBLIC.", "T", "A"), CommonUtils.existsField(c, "PUBLIC.", "T", "B") });
			assertArrayEquals(expected, new boolean[] { com.drarara.xdi.engine.common.CommonUtils.existsTable(c, "T", "PUBLIC."),
					com.drarara.xdi.engine.common.CommonUtils.existsTable(c, "NOPE", "PUBLIC."), com.drarara.xdi.engine.common.CommonUtils.existsField(c, "PUBLIC.", "T", "A"),
					com.drarara.xdi.engine.common.CommonUtils.existsField(c, "PUBLIC.", "T", "B") });
		}
	}
}

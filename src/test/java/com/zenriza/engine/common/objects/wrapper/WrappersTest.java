/*
 * Checks that each wrapper exposes the object it wraps through setters and a toMap view, that
 * WrapperVariable accumulates its values, and that two status-name lookups agree. The toMap
 * results are compared with Map.of, so each map must hold exactly the listed keys. Values the test
 * never sets also appear: nbExecution 0 and iteration 1 on the action, state 0 on the extended
 * action, iter 0 on the session, and executionType 0 on the schedule.
 */
package com.zenriza.engine.common.objects.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenriza.engine.common.monitoring.EngineStatusGlobalVar;
import com.zenriza.engine.core.common.objects.ActionDataExchangeExtI;
import com.zenriza.engine.core.common.objects.ActionDataExchangeI;
import com.zenriza.engine.core.common.objects.EngineScheduleDetailI;
import com.zenriza.engine.core.common.objects.IdDataExchangeI;
import com.zenriza.engine.core.common.objects.SessionDataExchangeI;
import com.zenriza.engine.core.common.objects.VariableI;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WrappersTest {

	@Test
	void wrappersMapTheirObjects() {
		Date date = new Date(1000);
		IdDataExchangeI id = new IdDataExchangeI();
		id.name = "delivery";
		assertEquals(Map.of("name", "delivery"), new WrapperIdDataExchange(id).toMap());

		WrapperActionDataExchange action = new WrapperActionDataExchange(new ActionDataExchangeI());
		action.setName("a");
		action.setId("1");
		action.setBeginDate(date);
		// ACTION_RUNNING shows up in the map as the integer 2, and ENGINE_EXECUTED on the session
		// as 1.
		action.setState(WrapperGLobalVar.ACTION_RUNNING);
		assertEquals(Map.of("name", "a", "id", "1", "beginDate", date, "state", 2, "nbExecution", 0, "iteration", 1), action.toMap());

		WrapperActionDataExchangeExt ext = new WrapperActionDataExchangeExt(new ActionDataExchangeExtI());
		ext.setName("b");
		ext.setType("SQL");
		ext.setIter(3);
		ext.setTolerated(true);
		ext.setEndDate(date);
		assertEquals(Map.of("name", "b", "type", "SQL", "iter", 3, "tolerated", true, "state", 0, "endDate", date), ext.toMap());

		WrapperSessionDataExchange session = new WrapperSessionDataExchange(new SessionDataExchangeI());
		session.setName("s");
		session.setId("7");
		session.setEngineHost("localhost");
		session.setEnginePort(42000);
		session.setStatus(WrapperGLobalVar.ENGINE_EXECUTED);
		session.setLogType("file");
		assertEquals(Map.of("name", "s", "id", "7", "engineHost", "localhost", "enginePort", 42000, "status", 1,
				"iter", 0, "logType", "file"), session.toMap());

		WrapperEngineSchedulerDetail schedule = new WrapperEngineSchedulerDetail(new EngineScheduleDetailI());
		schedule.setCronExpression("0 0 * * * ?");
		schedule.setRepeatCount(2);
		schedule.setRepeatInterval(60000L);
		schedule.setStartTime(date);
		assertEquals(Map.of("cronExpression", "0 0 * * * ?", "executionType", 0, "repeatCount", 2,
				"repeatInterval", 60000L, "startTime", date), schedule.toMap());
	}

	@Test
	void variablesCumulateNumbersAndKeepTheLastOtherValue() {
		WrapperVariable counter = new WrapperVariable(new VariableI());
		counter.setName("load/CORE_NB_ROWS");
		counter.setType("Long");
		counter.setValue("5");
		// For the Long type, cumulValue adds the current value to a running total, so 5 and then 7
		// give 12L, while value holds only the last one, "7".
		counter.cumulValue();
		counter.setValue("7");
		counter.cumulValue();
		assertEquals(Map.of("name", "load/CORE_NB_ROWS", "type", "Long", "value", "7", "cumulativeValue", 12L), counter.toMap());
		// The part of the name after the slash is the short name and the part before it is the
		// action name, so "load/CORE_NB_ROWS" gives "CORE_NB_ROWS" and "load".
		assertEquals("CORE_NB_ROWS", counter.getShortName());
		assertEquals("load", counter.getActionName());
		assertTrue(counter.isCore() && counter.isNumeric());
		// clear resets both the value and the cumulative total to null.
		counter.clear();
		assertNull(counter.getValue());
		assertNull(counter.getCumulativeValue());

		WrapperVariable text = new WrapperVariable(new VariableI());
		text.setName("USER_VAR");
		text.setType("String");
		text.setValue("x");
		// For a String type cumulValue does not add anything up, and the cumulative value is just
		// the last value set, "y".
		text.cumulValue();
		text.setValue("y");
		text.cumulValue();
		assertEquals("y", text.getCumulativeValue());
		assertEquals("USER_VAR", text.getShortName());
		// A name without a slash has a null action name and is its own short name, and this String
		// variable counts as neither core nor numeric.
		assertNull(text.getActionName());
		assertFalse(text.isCore() || text.isNumeric());
	}

	@Test
	void bothStatusTablesNameTheSameStatuses() {
		// The expected names are indexed by status + 4, so status -4 reads index 0 ("DEAD") and 11
		// reads index 15, and codes without a status of their own give "OTHER".
		String[] names = { "DEAD", "OTHER", "KILLED", "WITH_ERRORS", "NEVER_EXECUTED", "EXECUTED", "RUNNING", "OTHER", "OTHER",
				"OTHER", "PAUSED", "OTHER", "OTHER", "PREPARING", "PREPARED", "OTHER" };
		for (int status = -4; status <= 11; status++) {
			assertEquals(names[status + 4], WrapperGLobalVar.getStringEngineStatus(status), "status " + status);
			// The same table is checked against EngineStatusGlobalVar, so the two lookups must
			// keep naming every code alike.
			assertEquals(names[status + 4], EngineStatusGlobalVar.getStringEngineStatus(status), "status " + status);
		}
	}
}

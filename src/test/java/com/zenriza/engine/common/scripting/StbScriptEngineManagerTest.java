/*
 * Checks engine lookup by name. The three Rhino-related names give engines whose scripts can call
 * println into the context writer. Lookup with an explicit class loader runs another engine,
 * returns null for an unknown name, and in both cases leaves the thread's context class loader as
 * it was before.
 */
package com.zenriza.engine.common.scripting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;

import javax.script.ScriptEngine;

import org.junit.jupiter.api.Test;

class StbScriptEngineManagerTest {

	private final StbScriptEngineManager manager = new StbScriptEngineManager(getClass().getClassLoader());

	@Test
	void rhinoNamesRunScriptsThatCallPrintln() throws Exception {
		for (String name : new String[] { "rhino", "rhino-nonjdk", "nashorn-rhino" }) {
			ScriptEngine engine = manager.getEngineByName(name);
			StringWriter out = new StringWriter();
			// The PrintWriter flushes on println, so the output is in the StringWriter before it
			// is read.
			engine.getContext().setWriter(new PrintWriter(out, true));
			engine.eval("println('sum ' + (1 + 2));");
			assertEquals("sum 3", out.toString().trim(), name);
		}
	}

	@Test
	void otherNamesRunAndTheContextLoaderIsPutBack() throws Exception {
		ClassLoader before = Thread.currentThread().getContextClassLoader();
		ClassLoader loader = new URLClassLoader(new URL[0], before);
		ScriptEngine engine = manager.getEngineByName("nashorn", loader);
		assertEquals(4, ((Number) engine.eval("2 * 2")).intValue());
		assertSame(before, Thread.currentThread().getContextClassLoader());
		assertNull(manager.getEngineByName("no-such-engine", loader));
		assertSame(before, Thread.currentThread().getContextClassLoader());
	}
}

/*
 * Extends the JSR-223 engine manager so that every engine it returns starts with empty
 * engine-scope bindings. getEngineByName sends the name through a switch: both rhino names get a
 * println helper defined, nashorn-rhino also loads the Mozilla compatibility script, and any other
 * name is only cleared. When a class loader is passed, it becomes the thread's context loader
 * during the lookup and the previous one is restored afterwards.
 */
package com.zenriza.engine.common.scripting;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class StbScriptEngineManager extends ScriptEngineManager {


	public StbScriptEngineManager(ClassLoader loader) {
		super(loader);
	}



	private ScriptEngine rhinoNonJdk() {
		ScriptEngine engine = super.getEngineByName("rhino-nonjdk");
		if (engine == null) return null;
		// Clear engine scope bindings
		Bindings bindings = engine.getBindings(ScriptContext.ENGINE_SCOPE);
		bindings.clear();
		try {
			// Defining println lets scripts call println, which forwards to the engine's own
			// print.
			engine.eval("function  println( str){print(str);};");
		} catch (ScriptException e) {
			throw new IllegalStateException(e);
		}

		return engine;
}
	
	private ScriptEngine nashornRhinoCompat() {
		ScriptEngine engine = super.getEngineByName("nashorn");
		if (engine == null) return null;
		// Only the engine's own variables are cleared; global-scope bindings stay.
		Bindings bindings = engine.getBindings(ScriptContext.ENGINE_SCOPE);
		bindings.clear();
		try {
			engine.eval("function  println( str){print(str);};load('nashorn:mozilla_compat.js')");
		} catch (ScriptException e) {
			throw new IllegalStateException(e);
		}
		
		return engine;
	}
	
	private ScriptEngine other(String engineName) {
		ScriptEngine engine = super.getEngineByName(engineName);
		if (engine == null) return null;
		Bindings bindings = engine.getBindings(ScriptContext.ENGINE_SCOPE);
		bindings.clear();
		return engine;
	}

	@Override
	public ScriptEngine getEngineByName(String engineName) {
		return getEngineByName(engineName, null);
	}

	public ScriptEngine getEngineByName(String engineName, ClassLoader loader)  {
		ClassLoader previousLoader = null;
		try {
			if (loader!=null) {
				previousLoader = Thread.currentThread().getContextClassLoader();
				Thread.currentThread().setContextClassLoader(loader);
			}
			// A null engineName makes this switch throw NullPointerException.
			switch (engineName) {
			case "rhino":
			case "rhino-nonjdk":
				return rhinoNonJdk();
			case "nashorn-rhino":
				return nashornRhinoCompat();
			default:
				return other(engineName);
			}
		} finally {
			// This runs in finally, so the loader is put back even when creating the engine
			// throws.
			if (previousLoader!=null) {
				Thread.currentThread().setContextClassLoader(previousLoader);
			}
		}
	}

}

/*
 * Stands in for the runtime's script context, which this project does not rebuild: only its
 * named-object manager, with which the threads of a script hand each other objects by id.
 * waitObject and waitReady block until another thread has set or readied the id; setCompleted
 * releases the id.
 */
package com.zenriza.standin.script;

import com.zenriza.engine.core.IScriptContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ScriptContextStandIn implements IScriptContext, IScriptContext.INamedObjectManager {

	private final Map<String, Object> objects = new HashMap<String, Object>();
	private final Set<String> ready = new HashSet<String>();

	public INamedObjectManager getNamedObjectManager() {
		return this;
	}

	public synchronized void setObject(String id, Object object) {
		objects.put(id, object);
		notifyAll();
	}

	public synchronized Object waitObject(String id) throws InterruptedException {
		while (!objects.containsKey(id)) {
			wait();
		}
		return objects.get(id);
	}

	public synchronized void setReady(String id) {
		ready.add(id);
		notifyAll();
	}

	public synchronized void waitReady(String id) throws InterruptedException {
		while (!ready.contains(id)) {
			wait();
		}
	}

	public synchronized void setCompleted(String id) {
		objects.remove(id);
		ready.remove(id);
	}
}

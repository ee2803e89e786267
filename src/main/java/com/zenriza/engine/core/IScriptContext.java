package com.zenriza.engine.core;

/**
 * The context the runtime gives a script while it runs.
 */
public interface IScriptContext
{
	/**
	 * Lets the threads of a script hand each other objects (result sets, statements) by id.
	 */
	interface INamedObjectManager
	{
		void setObject(String id, Object object);

		/**
		 * Blocks until an object is set under the id, and returns it.
		 */
		Object waitObject(String id) throws InterruptedException;

		void setReady(String id);

		/**
		 * Blocks until the id is set ready.
		 */
		void waitReady(String id) throws InterruptedException;

		/**
		 * Tells that the object of the id is no longer used.
		 */
		void setCompleted(String id);
	}

	INamedObjectManager getNamedObjectManager();
}

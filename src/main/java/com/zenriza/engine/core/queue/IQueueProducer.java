/*
 * Declares the writing side of a queue: put or putAll elements, then end; createConsumer gives the
 * readers.
 */
package com.zenriza.engine.core.queue;

import java.io.Closeable;
import java.util.Collection;

public interface IQueueProducer<E> extends Closeable
{
	void put(E element) throws Exception;

	void putAll(Collection<E> elements) throws Exception;

	IQueueConsumer<E> createConsumer();

	void end() throws Exception;
}

package com.zenriza.engine.core.queue;

public interface IQueueConsumer<E>
{
	/**
	 * @return the next element, or null once the end of the queue is reached
	 */
	E take() throws Exception;
}

/*
 * Wraps a queue consumer so that another thread can block until the end of the queue, marked by
 * take() returning null. The constructor takes both semaphores. take() releases sem when it meets
 * the end marker, and close() releases both.
 */
package com.zenriza.runtime.api.impl.jdbc.fifo;

import com.zenriza.engine.core.queue.IQueueConsumer;

import java.util.concurrent.Semaphore;

//wraps a queue consumer so that the end of the queue can be waited for (the semaphores only work for one execution)
public class BlockingQueueWithWait<T>{
	Semaphore sem = new Semaphore(1);
	Semaphore sem2 = new Semaphore(1);
	IQueueConsumer<T> blockingQueue;
	boolean endIsTook;
	public BlockingQueueWithWait(IQueueConsumer<T> blockingQueue) throws InterruptedException {
		sem.acquire();
		sem2.acquire();
		this.blockingQueue = blockingQueue;
	}
	
	//should be called at the end
	public synchronized void close() {
		sem.release();
		sem2.release();
		
	}
	int i=0;
	public T take() throws Exception {
		// After the end marker has been seen, later calls return null without touching the queue.
		if (endIsTook)
			return null;
		T ret = blockingQueue.take();
		if (ret == null)
		{
			sem.release(); //release internalWaitForEnd
			endIsTook= true;
			return null;
		}
		return ret;
	}

	/**
	 * Blocks until the end is taken or close() runs. It gives sem back at once so a second waiter
	 * can pass, then releases sem2.
	 */
	public void internalWaitForEnd() throws InterruptedException {
		sem.acquire();
		sem.release();
		sem2.release();
	}
	
}

/*
 * Fans each element out to every consumer through one bounded in-memory queue per consumer, so a
 * consumer only sees elements put after it was created. Each batch travels as one copied list
 * entry and is unpacked one element per take. end() broadcasts the sentinel given at construction,
 * after which that consumer's takes return null.
 */
package com.zenriza.engine.common.queue.impl;

import com.zenriza.engine.core.queue.IQueueConsumer;
import com.zenriza.engine.core.queue.IQueueProducer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class MemoryBlockingQueue<T> implements IQueueProducer<T> {
	public List<ArrayBlockingQueue> list=new ArrayList<>();
	T endElement;

	@SuppressWarnings("unchecked")
	@Override
	public void put(T t) throws InterruptedException {
		for(ArrayBlockingQueue abq:list) {
			abq.put(t);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void putAll(Collection<T> t) throws Exception {
		if(t.size()==0) throw new IOException(Messages.getString("MemoryBlockingQueue.0")); //$NON-NLS-1$
		for(ArrayBlockingQueue abq:list) {
			// Each consumer gets its own copy, and the whole batch fills only one of its ten
			// slots.
			abq.put(new ArrayList<T>(t));
		}
	}

	@Override
	public IQueueConsumer<T> createConsumer() {
		// Capacity 10: put blocks once this consumer lags ten entries behind.
		ArrayBlockingQueue abq=new ArrayBlockingQueue(10);
		IQueueConsumer<T> cons=new IQueueConsumer<T>() {
			List<T> currentList;
			boolean end;
			int currentPosition = -1;

			@SuppressWarnings("unchecked")
			@Override
			public T take() throws InterruptedException {
				// Example: the batch [a,b,c] returns a, then b, then c; reading c makes position+1
				// equal 3, which clears the batch.
				if (this.currentList != null) {
					T e = this.currentList.get(++this.currentPosition);
					if (this.currentPosition + 1 == this.currentList.size()) {
						this.currentList = null;
						this.currentPosition = -1;
					}
					return e;
				}

				if(end) {
					return null;
				}

				T e;
				Object o = abq.take();
				if (o instanceof List) {
					this.currentList = (List<T>) o;
					e = this.currentList.get(++this.currentPosition);
					if (this.currentPosition + 1 == this.currentList.size()) {
						this.currentList = null;
						this.currentPosition = -1;
					}
				}
				else {
					e = (T) o;
				}

				// Identity check, so only the exact sentinel object ends the stream.
				if (e == endElement) {
					end = true;
					return null;
				}
				return e;
			}
		};
		list.add(abq);
		return cons;
	}

	public MemoryBlockingQueue(T endElement) {
		this.endElement=endElement;
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public void end() throws IOException, InterruptedException {
		put(endElement);
	}
}

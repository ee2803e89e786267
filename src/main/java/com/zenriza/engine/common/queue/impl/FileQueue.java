package com.zenriza.engine.common.queue.impl;

import com.zenriza.engine.core.queue.IQueueConsumer;
import com.zenriza.engine.core.queue.IQueueProducer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FileQueue<E> implements IQueueProducer<E> {

	File folder;

	public FileQueue(File parent, String queueName) {
		this.folder = new File(parent, queueName);
		this.folder.mkdirs();
		this.folder.deleteOnExit();
	}

	// Increase when a new object is written
	volatile long size = 0;

	// synchronized to avoid writing the two objects at the same time
	// synchronized to avoid concurrent updates of size
	private synchronized  void serialize(Object elt) throws IOException {
		try (FileOutputStream fout = new FileOutputStream(new File(folder, String.valueOf(size + 1)))) {
			try (ObjectOutputStream oos = new ObjectOutputStream(fout)) {
				oos.writeObject(elt);
			}
		}
		++size;
	}

	List<E> buffer = Collections.synchronizedList(new ArrayList<>());
	int bufferSize = 1000;

	// synchronized for size check
	@Override
	public synchronized  void put(E elt) throws IOException {
		try {
			if (size < bufferSize) {
				this.buffer.add(elt);
				++size;
			} else {
				serialize(elt);
			}
		}
		finally {
		for (Consumer<? extends E> consumer:this.consumers) {
			synchronized(consumer) {
				consumer.notifyAll();
			}
		}
		}
	}

	// The last offset whose file has been deleted
	// Initially zero because nothing has been consumed yet
	long lastMinOffset = 0;
	boolean end;

	// Deletes the files up to the minimal offset consumed by all consumers
	// The files are deleted in order
	private synchronized  void deleteFiles() {
		// Obtains the minimal offset
		long minOffset = Long.MAX_VALUE;
		for (Consumer<? extends E> consumer : this.consumers) {
			if (consumer.offset < minOffset) {
				minOffset = consumer.offset;
			}
		}

		// No minimum offset or no offset
		if (minOffset == Long.MAX_VALUE || minOffset == lastMinOffset) {
			return;
		}

		// Delete files of the entries in ]lastMinOffset, minOffset]
		for (long i = lastMinOffset + 1; i <= minOffset; ++i) {
			File file = new File(this.folder, i + "");
			file.delete();
		}

		// The last minimum offset is updated
		lastMinOffset = minOffset;
	}

	List<Consumer<? extends E>> consumers = new ArrayList<>();
	long endOffset;

	@Override
	public synchronized Consumer<E> createConsumer() {
		Consumer<E> cons = new Consumer<>();
		this.consumers.add(cons);
		return cons;
	}

	public class Consumer<E>  implements IQueueConsumer<E> {
		// Number of elements that have been consumed
		long offset = 0;
		boolean end;
		List<E> currentList;
		int currentPosition = -1;

		@Override
		public E take() throws InterruptedException, IOException {
			if (this.currentList != null) {
				E e = this.currentList.get(++this.currentPosition);
				if (this.currentPosition + 1 == this.currentList.size()) {
					this.currentList = null;
					this.currentPosition = -1;
				}
				return e;
			}

			if(end) {
				return null;
			}
			// Wait until there is something more to consume
			while (size <= this.offset) {
				synchronized (this) {
					this.wait(100);
				}
			}
			if((this.offset + 1) == endOffset) {
				this.end = true;
				return null;
			}

			E e;
			try {
				Object o = FileQueue.this.get(this.offset + 1);
				if (o instanceof List) {
					this.currentList = (List<E>) o;
					e = this.currentList.get(++this.currentPosition);
					if (this.currentPosition + 1 == this.currentList.size()) {
						this.currentList = null;
						this.currentPosition = -1;
					}
				} else {
					e = (E) o;
				}
			} catch (ClassNotFoundException ex) {
				throw new IOException(ex);
			}
			++offset;

			// Attempt to delete, the minimum offset is changed
			FileQueue.this.deleteFiles();

			return e;
		}
	}

	private Object get(long position) throws IOException, ClassNotFoundException {
		// Position value in [1, size]
		if (position <= this.buffer.size()) {
			return this.buffer.get((int) position - 1);
		}
		File file = new File(this.folder, String.valueOf(position));
		try (FileInputStream fin = new FileInputStream(file)) {
			try (ObjectInputStream ois = new ObjectInputStream(fin)) {
				return ois.readObject();
			}
		}
	}

	@Override
	public synchronized  void close() throws IOException {
		deleteFiles();
		// Entries not read by every consumer are deleted with the queue
		for (long i = lastMinOffset + 1; i <= size; ++i) {
			new File(this.folder, i + "").delete();
		}
		if (!this.folder.delete()) {
			throw new IOException();
		}
	}

	// synchronized for size check
	@Override
	public synchronized  void putAll(Collection<E> t) throws InterruptedException, IOException {
		if (t.isEmpty()) {
			throw new IOException(Messages.getString("FileQueue.1")); //$NON-NLS-1$
		}


		try {
			if (size < bufferSize) {
				for(E e:t) {
					put(e);
				}

			} else {
				serialize(new ArrayList<E>(t));
			}
		}
		finally {
			for (Consumer<? extends E> consumer : this.consumers) {
				synchronized(consumer) {
					consumer.notifyAll();
				}
			}
		}
	}

	// Send end of entries
	@Override
	public synchronized void end() throws IOException, InterruptedException {
		this.endOffset = size+1;
		++size;
	}
}

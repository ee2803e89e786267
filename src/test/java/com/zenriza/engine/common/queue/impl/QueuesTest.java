/*
 * Runs both multi-consumer queues through one producer script: six elements are put singly and in
 * batches, then end is called, after which a further putAll must throw IOException with the
 * queue's own message. Each consumer must then take the six elements in order followed by null.
 * The file queue test also checks which spill files exist while one consumer still has elements to
 * read, and that they are removed afterwards.
 */
package com.zenriza.engine.common.queue.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zenriza.engine.core.queue.IQueueConsumer;
import com.zenriza.engine.core.queue.IQueueProducer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QueuesTest {

	/**
	 * There are two trailing nulls: take returns null after the end, and the second null shows
	 * that it keeps doing so.
	 */
	private static final List<String> EXPECTED = Arrays.asList("a", "b", "c", "d", "e", "f", null, null);

	private static List<String> readAll(IQueueConsumer<String> consumer) throws Exception {
		List<String> read = new ArrayList<>();
		for (int i = 0; i < EXPECTED.size(); i++) {
			read.add(consumer.take());
		}
		return read;
	}

	private static void produce(IQueueProducer<String> queue, String emptyKey) throws Exception {
		queue.put("a");
		queue.putAll(Arrays.asList("b", "c"));
		queue.put("d");
		queue.putAll(Arrays.asList("e", "f"));
		queue.end();
		assertEquals(Messages.getString(emptyKey),
				assertThrows(IOException.class, () -> queue.putAll(Collections.emptyList())).getMessage());
	}

	@Test
	void fileQueueSpillsToFilesAndDeletesThemOnceAllConsumersRead(@TempDir File dir) throws Exception {
		FileQueue<String> queue = new FileQueue<>(dir, "q");
		// With a buffer of three, the files named "4" and "5" remain under dir/q after the first
		// consumer has read everything, and they are deleted once the second consumer has read
		// too.
		queue.bufferSize = 3;
		IQueueConsumer<String> first = queue.createConsumer();
		IQueueConsumer<String> second = queue.createConsumer();
		// The first consumer reads on another thread while the producer writes, so taking and
		// putting overlap.
		CompletableFuture<List<String>> firstRead = CompletableFuture.supplyAsync(() -> {
			try {
				return readAll(first);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		produce(queue, "FileQueue.1");
		assertEquals(EXPECTED, firstRead.get());
		File folder = new File(dir, "q");
		String[] files = folder.list();
		Arrays.sort(files);
		assertArrayEquals(new String[] { "4", "5" }, files);
		assertEquals(EXPECTED, readAll(second));
		assertEquals(0, folder.list().length);
		queue.close();
		// close also removes the queue's directory itself.
		assertFalse(folder.exists());
	}

	@Test
	void memoryBlockingQueueGivesEveryElementToEachConsumer() throws Exception {
		// new String gives an end marker that is a separate object from every string literal,
		// since literals are interned.
		MemoryBlockingQueue<String> queue = new MemoryBlockingQueue<>(new String("end"));
		IQueueConsumer<String> first = queue.createConsumer();
		IQueueConsumer<String> second = queue.createConsumer();
		produce(queue, "MemoryBlockingQueue.0");
		assertEquals(EXPECTED, readAll(first));
		// The second consumer reads the full sequence after the first has, so an element taken by
		// one consumer is still delivered to the other.
		assertEquals(EXPECTED, readAll(second));
	}
}

package com.dranomex.weblogger.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * HybridQueue with its MapDB store file: the oldest entries are spilled to the file when memory is
 * full, and the file is resized when it grows over its limit.
 */
public class HybridQueueTest {

	private static final long LIMIT = 2560 * 1024L;

	/**
	 * Removing entries does not shrink the file, so once it has gone over the limit, later spills
	 * keep the entries that fitted instead of trimming the store again each time.
	 */
	@Test
	void laterSpillsKeepTheEntriesThatFitTheLimit(@TempDir Path dir) {
		HybridQueue<String> queue = new HybridQueue<>(20, true, dir.resolve("queue.db").toString(), LIMIT);
		String entry = new String(new char[4000]).replace('\0', 'x');
		while (queue.getStorageSize() <= LIMIT) {
			queue.add(entry);
		}
		int fitting = queue.sizeOnDisk();

		for (int i = 0; i < 100; i++) {
			queue.add(entry);
		}

		assertEquals(fitting, queue.sizeOnDisk());
		queue.close();
	}
}

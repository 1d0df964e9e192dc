package com.dranomex.weblogger.util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.LinkedBlockingDeque;

import org.mapdb.DB;
import org.mapdb.DBException;
import org.mapdb.DBMaker;
import org.mapdb.IndexTreeList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bounded in-memory deque that, when file persistence is on, spills its oldest entries to a MapDB
 * list and reloads them when memory runs dry. Observers are notified after every add.
 */
public class HybridQueue<T extends Serializable> extends Observable {

	protected static final Logger logger = LoggerFactory.getLogger(HybridQueue.class);

	private int MAX_IN_MEMORY_ENTRIES = 500;

	private IndexTreeList<Object> onDisk;
	private DB dbDisk;
	private boolean filePersistent;
	private String storageFileName;
	private long maxStorageSizeInBytes;
	// entries that fit in maxStorageSizeInBytes, counted at the first resize (the file never shrinks)
	private long maxEntriesOnDisk = Long.MAX_VALUE;
	
	private LinkedBlockingDeque<T> queue;
	
	/**
	 *
	 * @param maxInMemoryQueue numero massimo elementi in memoria
	 * @param filePersistent <code>true</code> se va creato il file di persistenza
	 * @param storageFileName nome file db
	 * @param maxStorageSizeInBytes dimensione massima del file db (in byte)
	 */
	@SuppressWarnings("unchecked")
	public HybridQueue(int maxInMemoryQueue, boolean filePersistent, String storageFileName, Long maxStorageSizeInBytes) {
		this.MAX_IN_MEMORY_ENTRIES = maxInMemoryQueue;
		this.filePersistent = filePersistent;

		if (filePersistent) {
			// A null limit defaults to 5 * 1024 * 1024 = 5,242,880 bytes.
			this.maxStorageSizeInBytes = maxStorageSizeInBytes != null ? maxStorageSizeInBytes : (5 * 1024L * 1024L); // default 5 Mb
			this.storageFileName = storageFileName;
			try {
				// Transactions are enabled, so nothing reaches the file until commit(). A
				// DataCorruption on open is retried once with the header checksum bypassed.
				dbDisk = DBMaker.fileDB(new File(storageFileName))
				.transactionEnable()
				.fileLockDisable()
				.closeOnJvmShutdown().make();
			} catch (DBException.DataCorruption e) {
				// DATA CORRUPTIONE ECCEZIONE ... rimuove il check di validita
				dbDisk = DBMaker.fileDB(new File(storageFileName))
						.transactionEnable()
						.fileLockDisable()
						.checksumHeaderBypass()
						.closeOnJvmShutdown().make();
			}
			
			onDisk = dbDisk.indexTreeList("data").createOrOpen();
		}

		// The deque's capacity equals MAX_IN_MEMORY_ENTRIES, so a plain add on a full deque
		// throws. The add methods free room first for that reason.
		queue = new LinkedBlockingDeque<T> (MAX_IN_MEMORY_ENTRIES);
		
		// try to reload from disk
		if (this.filePersistent && onDisk.size() > 0) {
			// On startup half the capacity is reloaded, e.g. 500 gives 250.
			reloadFromDb(MAX_IN_MEMORY_ENTRIES / 2);
		}
	}

	public void add(T log) {
		// When full, head entries are moved to disk until half remain, e.g. 500 moves 250 and
		// keeps 250. The commit comes before the size check so the file length reflects the spill.
		if (queue.size() >= MAX_IN_MEMORY_ENTRIES) {
			if (filePersistent) {
				logger.warn("Queue is growing... Reversing data on file");
				List<T> data = new ArrayList<T>();
				while (queue.size() > MAX_IN_MEMORY_ENTRIES / 2) {					
					data.add(queue.poll());
				}
				onDisk.addAll(data);
				dbDisk.commit();
				
				if (getStorageSize() > maxStorageSizeInBytes) {
					// resize down
					freeStorageMemory();
				}				
			}
			// If caching to disk is not possible, need to discard data
			else {
				// Without persistence the oldest entry is dropped so the add below has a free
				// slot.
				queue.poll(); // remove first element
			}
		}
		queue.add(log);
		
		setChanged();
		notifyObservers();
	}

	/**
	 * Same spill rule as add(), but the new entry goes to the head and is the next one polled.
	 */
	public void addOnHead(T log) {
		if (queue.size() >= MAX_IN_MEMORY_ENTRIES) {
			if (filePersistent) {
				logger.warn("Queue is growing... Reversing data on file");
				List<T> data = new ArrayList<T>();
				while (queue.size() > MAX_IN_MEMORY_ENTRIES / 2) {					
					data.add(queue.poll());
				}
				onDisk.addAll(data);
				dbDisk.commit();
				
				if (getStorageSize() > maxStorageSizeInBytes) {
					// resize down
					freeStorageMemory();
				}				
			}
			// If caching to disk is not possible, need to discard data
			else {
				queue.poll(); // remove first element
			}
		}
		queue.addFirst(log);
		
		setChanged();
		notifyObservers();
	}

	public void addAll(List<T> logs) {
		if (logs != null) {
			// Removes logs.size() + 1 head entries, e.g. 3 incoming entries remove 4 queued ones.
			if (queue.size() + logs.size() >= MAX_IN_MEMORY_ENTRIES) {
				if (filePersistent) {
					logger.warn("Queue is growing... Reversing data on file");
					List<T> data = new ArrayList<T>();
					int counter = 0;
					while (counter++ <= logs.size()) {					
						data.add(queue.poll());
					}
					onDisk.addAll(data);
					dbDisk.commit();
					
					if (getStorageSize() > maxStorageSizeInBytes) {
						// resize down
						freeStorageMemory();
					}				
				}
				// If caching to disk is not possible, need to discard data
				else {
					int counter = 0;
					while (counter++ <= logs.size()) {					
						queue.poll(); // remove first element
					}
				}
			}

			queue.addAll(logs);
			
			setChanged();
			notifyObservers();
		}
	}

	public boolean hasDataInQueue() {
		if (filePersistent) {
			return queue.size() + onDisk.size() > 0;
		} else {
			return queue.size() > 0;
		}
	}

	/**
	 * When memory is empty, half the capacity is refilled from disk before peeking.
	 */
	public T peekData() {
		if (queue.size() > 0) {
			return queue.peek();
		} else if (filePersistent && onDisk.size() > 0) {
			reloadFromDb(MAX_IN_MEMORY_ENTRIES / 2);
			return queue.peek();			
		} else {
			return null;
		}
	}

	public T pollData() {
		if (queue.size() > 0) {
			return queue.poll();
		} else if (filePersistent && onDisk.size() > 0) {
			reloadFromDb(MAX_IN_MEMORY_ENTRIES / 2);
			return queue.poll();			
		} else {
			return null;
		}
	}

	/**
	 * Disk is checked only once. take() then waits for a producer, and an interrupt returns null.
	 */
	public T blockingPollData() {
		if (queue.size() == 0 && filePersistent && onDisk.size() > 0) {
			reloadFromDb(MAX_IN_MEMORY_ENTRIES / 2);
		}
			
		try {
			return queue.take();
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns at most amount entries, refilling from disk as memory empties. The list is shorter
	 * when both stores run out.
	 */
	public List<T> pollDatas(int amount) {
		List<T> toReturn = new ArrayList<T>();
		while (amount > 0 && (queue.size() > 0 || (filePersistent && queue.size() + onDisk.size() > 0))) {
			if (filePersistent && queue.size() == 0 && onDisk.size() > 0) {
				// Need to reload data from disk
				reloadFromDb(amount);
			}
			T log = queue.poll();
			if (log != null) {
				toReturn.add(log);
				amount--;
			} 
		}
		return toReturn;
	}

	public List<T> peekDatas(int amount) {
		List<T> toReturn = new ArrayList<T>();
		while (amount > 0 && (queue.size() > 0 || (filePersistent && queue.size() + onDisk.size() > 0))) {
			if (filePersistent && queue.size() == 0 && onDisk.size() > 0) {
				// Need to reload data from disk
				reloadFromDb(amount);
			}
			for (T log : queue) {
				if (amount <= 0) {
					break;
				}
				toReturn.add(log);
				amount--;
			}
			break;
		}
		return toReturn;
	}
	
	@SuppressWarnings("unchecked")
	public void freeStorageMemory() {
		logger.warn("Resizing file storage " + storageFileName);
		long fileSize = getStorageSize();
		// Uses the average entry size. For example, 6,000,000 bytes over 1,000 entries is 6,000
		// per entry. (6,000,000 - 5,242,880) / 6,000 gives 126 entries to remove, truncated, so
		// 874 entries fit. Removed entries do not shrink the file, so that count is worked out
		// once and later resizes only remove the entries above it.
		if (maxEntriesOnDisk == Long.MAX_VALUE) {
			long sizePerElement = fileSize / onDisk.size();
			maxEntriesOnDisk = onDisk.size() - (fileSize - maxStorageSizeInBytes) / sizePerElement;
		}
		long amountToRemove = Math.max(0, onDisk.size() - maxEntriesOnDisk);
		
		logger.warn("Removing " + amountToRemove + " elements to reduce size of file storage " + storageFileName);
		
		while (amountToRemove-- > 0) {
			// Index 0 holds the earliest spilled entries, because spills append at the end.
			onDisk.remove(0);
		}

		dbDisk.commit();
	}

	public void clearInMemoryQueue() {
		logger.warn("Clearing queue elements in memory");
		
		queue.clear();
	}

	public void clearOnDiskQueue() {
		logger.warn("Clearing queue elements on disk");
		
		onDisk.clear();
		dbDisk.commit();
	}

	public void clearAll() {
		logger.warn("Clearing ALL queue elements (in memory and on disk)");
		
		clearInMemoryQueue();
		clearOnDiskQueue();
	}

	
	/*
	 * Move in-memory elements to the file storage and close it
	 */
	public void close() {
		// Nothing to close when persistence is off.
		if (dbDisk == null || onDisk == null) {
			return;
		}

		if (storageFileName != null) {
			logger.info("Closing file storage " + storageFileName);
		}
		
		// put in-memory elements on disk
		queue.drainTo(onDisk);
		// The drain and commit run before close so in-memory entries survive into the next run's
		// reload.
		dbDisk.commit();	
		dbDisk.close();
		
		logger.info("File storage " + storageFileName + " closed");
	}

	
	/*
	 * Delete storage file
	 */
	public static void deleteStorage(String storageFileName) {
		logger.warn("Deleting file storage " + storageFileName);
		
		File storage = new File(storageFileName);
		
		if (storage.exists()) {
			storage.delete();
			logger.warn("File storage " + storageFileName + " deleted");
		}		
	}

	/**
	 * Returns 0 when persistence is off or the file does not exist.
	 */
	public long getStorageSize() {
		if (storageFileName != null) {
			File storage = new File(storageFileName);
			
			if (storage.exists()) {
				logger.debug("File storage " + storageFileName + "size: " + storage.length());
				return storage.length();
			}
		}
		
		return 0L;
	}

	@SuppressWarnings("unchecked")
	private void reloadFromDb(int amount) {
		logger.info("Reloading " + amount + " elements from file storage " + storageFileName + " into queue");
		
		// Takes from the tail, so the most recently spilled entries come back first. The +1 keeps
		// a free slot, e.g. capacity 500 holds at most 499 after a reload. An entry that fails to
		// load is logged and skipped.
		while (onDisk.size() > 0  && amount-- > 0 && queue.size() + 1 < MAX_IN_MEMORY_ENTRIES) {
			try {
				queue.add((T) onDisk.remove(onDisk.size() - 1));
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}

		dbDisk.commit();
	}
	
	public int sizeInMemory() {
		logger.debug("Queue size in memory: " + queue.size());
		
		return queue.size();
	}

	public int sizeOnDisk() {
		logger.debug("Queue size on disk: " + (onDisk != null ? onDisk.size() : 0));
		
		// onDisk is null when persistence is off.
		return onDisk != null ? onDisk.size() : 0;
	}

	public int sizeAll() {
		return queue.size() + (onDisk != null ? onDisk.size() : 0);
	}
	
}

/*
 * Keeps a FIFO of serializable items with a priority lane, either on disk in two BigQueue stores
 * or in memory in one bounded deque; the constructor chooses the mode once. In disk mode the
 * priority and normal stores live in sibling directories under WEBLOGGER_HOME/data, peek and
 * dequeue drain the priority store first, and a shared scheduler cleans both until close. In
 * memory mode priority items go to the front of the deque and regular items to the back. When the
 * size limit is reached, both modes drop the head of the queue being filled instead of rejecting
 * the new item.
 */
package com.dranomex.weblogger.services.iothub;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.leansoft.bigqueue.BigQueueImpl;
import com.leansoft.bigqueue.IBigQueue;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistableQueue<T extends Serializable> {
	/** The logger. */
	protected static final Logger logger = LoggerFactory.getLogger(PersistableQueue.class);
	
	private String storageFileName;
	private boolean filePersistent;
	/**
	 * Deque capacity used when no in-memory size is given.
	 */
	private int MAX_IN_MEMORY_ENTRIES = 500;
	private long maxStorageSizeInBytes;
	/**
	 * 500 * 1024 * 1024 = 524,288,000 bytes, used when no disk limit is given; the product fits in
	 * an int before widening.
	 */
	private long DEFAULT_MAX_SIZE_ON_DISK = 500 * 1024 * 1024;
	
	/**
	 * Set only in memory mode, while normalQueue and priorityQueue are set only in disk mode, so
	 * every method branches on filePersistent.
	 */
	private LinkedBlockingDeque<T> streamingQueue;
	private IBigQueue normalQueue;
	private IBigQueue priorityQueue;
	private ScheduledFuture<?> gcFuture;
	
	
	/**
	 * 
	 * @param filePersistent set true to persist disk queue to disk, false for streaming queue
	 * @param storageFileName name of persistence storage
	 * @param maxInMemoryQueue optional in-memory queue max size, used when filePersistent is false
	 * @param maxStorageSizeInBytes optional maximum size in bytes occupied to disk by queue
	 */
	public PersistableQueue(boolean filePersistent, String storageFileName, Integer maxInMemoryQueue, Long maxStorageSizeInBytes) {
		this.storageFileName = storageFileName;
		this.filePersistent = filePersistent;
		this.maxStorageSizeInBytes = maxStorageSizeInBytes != null ? maxStorageSizeInBytes.longValue() : DEFAULT_MAX_SIZE_ON_DISK;
		
		if (this.filePersistent) {
			try {
				// A failed open is logged and leaves that store null.
				this.priorityQueue = new BigQueueImpl(System.getProperty("WEBLOGGER_HOME") + File.separator + "data", this.storageFileName + "_priority");
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
			try {
				this.normalQueue = new BigQueueImpl(System.getProperty("WEBLOGGER_HOME") + File.separator + "data", this.storageFileName);
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
			
			//manage cleaning task on disk every 10 minutes
			this.gcFuture = WebLoggerRegistry.get(ScheduledExecutorService.class).scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					// An error on one store is logged and the other store is still cleaned.
					try {
						priorityQueue.gc();
					} catch (IOException e) {
						logger.error(e.getMessage());
					}
					try {
						normalQueue.gc();
					} catch (IOException e) {
						logger.error(e.getMessage());
					}
				}
			}, 10, 10, TimeUnit.MINUTES);
		}
		else {
			// Capacity defaults to 500 when maxInMemoryQueue is null.
			this.streamingQueue = new LinkedBlockingDeque<T>(maxInMemoryQueue != null ? maxInMemoryQueue.intValue() : MAX_IN_MEMORY_ENTRIES);
		}
	}
	
	public void addWithPriority(T element) {
		if (this.filePersistent) {
			try {
				// At or over the disk limit, one head item of the priority store is dropped before
				// the new item is written.
				if (!sizeOnDiskAvailable()) {
					this.priorityQueue.dequeue();
				}
				this.priorityQueue.enqueue(SerializationUtils.serialize(element));
			} catch (IOException e) {
				logger.error(e.getMessage());
			}			
		}
		else {
			// A full deque loses its current front item, then the new item is placed at the front.
			if (!this.streamingQueue.offerFirst(element)) {
				this.streamingQueue.pollFirst();
				this.streamingQueue.offerFirst(element);
			}
		}
	}
	
	public void addInQueue(T element) {
		if (this.filePersistent) {
			try {
				if (!sizeOnDiskAvailable()) {
					this.normalQueue.dequeue();
				}
				this.normalQueue.enqueue(SerializationUtils.serialize(element));
			} catch (IOException e) {
				logger.error(e.getMessage());
			}	
		}
		else {
			// When full, the front item is dropped and the new one appended; with 500 entries, the
			// 501st pushes out the first.
			if (!this.streamingQueue.offer(element)) {
				this.streamingQueue.pollFirst();
				this.streamingQueue.offer(element);
			}
		}
	}
	
	public T peek() {
		if (this.filePersistent) {
			// An entry that fails to deserialize is dequeued and discarded, and if that also fails
			// the whole store is cleared. null is returned in both cases and when both stores are
			// empty.
			if (!this.priorityQueue.isEmpty()) {
				try {
					return SerializationUtils.deserialize(priorityQueue.peek());
				} catch (Exception e) {
					logger.error(e.getMessage());
					try {
						priorityQueue.dequeue();
					} catch (Exception e1) {
						logger.error(e.getMessage());
						try {
							priorityQueue.removeAll();
						} catch (IOException e2) {
							logger.error(e2.getMessage());
						}
					}
				}
				return null;
			}
			if (!this.normalQueue.isEmpty()) {
				try {
					return SerializationUtils.deserialize(normalQueue.peek());
				} catch (Exception e) {
					logger.error(e.getMessage());
					try {
						normalQueue.dequeue();
					} catch (Exception e1) {
						logger.error(e.getMessage());
						try {
							normalQueue.removeAll();
						} catch (IOException e2) {
							logger.error(e2.getMessage());
						}
					}
				}
				return null;
			}
			return null;
		}
		else {
			// Returns null when the deque is empty.
			return this.streamingQueue.peekFirst();
		}
	}
	
	public T dequeue() {
		if (this.filePersistent) {
			if (!this.priorityQueue.isEmpty()) {
				// elem stays null only if the store's own dequeue threw, and then the store is
				// cleared. An entry that was removed but failed to deserialize is lost, and null
				// is returned.
				byte[] elem = null;
				try {
					elem = this.priorityQueue.dequeue();
					return SerializationUtils.deserialize(elem);
				} catch (Exception e) {
					logger.error(e.getMessage());
					if (elem == null) {
						try {
							priorityQueue.removeAll();
						} catch (IOException e2) {
							logger.error(e2.getMessage());
						}
					}
				}
				return null;
			}
			if (!this.normalQueue.isEmpty()) {
				byte[] elem = null;
				try {
					elem = this.normalQueue.dequeue();
					return SerializationUtils.deserialize(elem);
				} catch (Exception e) {
					logger.error(e.getMessage());
					if (elem == null) {
						try {
							normalQueue.removeAll();
						} catch (IOException e2) {
							logger.error(e2.getMessage());
						}
					}
				}
				return null;
			}
			return null;
		}
		else {
			return this.streamingQueue.poll();
		}
	}
	
	public boolean isEmpty() {
		if (this.filePersistent) {
			// Disk mode counts both stores together, so a single priority item makes the queue
			// non-empty.
			return this.priorityQueue.size() <= 0 && this.normalQueue.size() <= 0;
		}
		else {
			return this.streamingQueue.size() <= 0;
		}
	}
	
	public long getSize() {
		if (this.filePersistent) {
			return this.priorityQueue.size() + this.normalQueue.size();
		}
		else {
			return this.streamingQueue.size();
		}
	}
	
	public void clearAll() {
		if (this.priorityQueue != null) {
			try {
				this.priorityQueue.removeAll();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		if (this.normalQueue != null) {
			try {
				this.normalQueue.removeAll();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		if (this.streamingQueue != null) {
			this.streamingQueue.clear();
		}
	}
	
	public void close() {
		if (this.gcFuture != null) {
			// false lets a running cleanup finish instead of interrupting it.
			this.gcFuture.cancel(false);
		}
		if (this.priorityQueue != null) {
			try {
				this.priorityQueue.close();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		if (this.normalQueue != null) {
			try {
				this.normalQueue.close();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		if (this.streamingQueue != null) {
			this.streamingQueue.clear();
		}
	}
	
	private boolean sizeOnDiskAvailable() {
		// Same directory names the BigQueue stores were opened with in the constructor.
		Path telemetryFolder = Paths.get(System.getProperty("WEBLOGGER_HOME") + File.separator + "data" + File.separator + this.storageFileName);
		Path priorityFolder = Paths.get(System.getProperty("WEBLOGGER_HOME") + File.separator + "data" + File.separator + this.storageFileName + "_priority");
		
		// Strict comparison: with a limit of 104,857,600 bytes and exactly that much on disk, no
		// space is reported and one item is dropped.
		return this.maxStorageSizeInBytes > (getDirectorySize(telemetryFolder) + getDirectorySize(priorityFolder));
	}
	
	/**
	 * Sums file sizes recursively; a missing path or a plain file gives 0, and an IOException
	 * returns the partial sum reached so far.
	 */
	public long getDirectorySize(Path directory) {
	    long size = 0;
	    
	    if (Files.notExists(directory) || !Files.isDirectory(directory)) {
	    	return size;
	    }
	    
	    try (DirectoryStream<Path> entries = Files.newDirectoryStream(directory)) {
			for (Path file: entries) {
			    if (Files.isDirectory(file)) {
			        size += getDirectorySize(file);
			    } 
			    else {
			        size += Files.size(file);
			    }
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	    return size;
	}
	
	public void deleteFromDisk() {
		Path telemetryFolder = Paths.get(System.getProperty("WEBLOGGER_HOME") + File.separator + "data" + File.separator + this.storageFileName);
		Path priorityFolder = Paths.get(System.getProperty("WEBLOGGER_HOME") + File.separator + "data" + File.separator + this.storageFileName + "_priority");
		
		// Each store is closed before its directory is deleted; an error stops only that
		// directory, and the other is still handled.
		if (Files.exists(telemetryFolder) && Files.isDirectory(telemetryFolder)) {
			try {
				if (this.normalQueue != null) {
					this.normalQueue.close();
				}
				deleteRecursively(telemetryFolder);
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		if (Files.exists(priorityFolder) && Files.isDirectory(priorityFolder)) {
			try {
				if (this.priorityQueue != null) {
					this.priorityQueue.close();
				}
				deleteRecursively(priorityFolder);
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
	}
	
	private void deleteRecursively(Path path) throws IOException {
		// Symbolic links are deleted as entries instead of being followed, and children are
		// removed before their directory because Files.delete fails on a non-empty directory.
		if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
			try (DirectoryStream<Path> entries = Files.newDirectoryStream(path)) {
				for (Path entry : entries) {
					deleteRecursively(entry);
				}
			}
		}
		Files.delete(path);
	}
}

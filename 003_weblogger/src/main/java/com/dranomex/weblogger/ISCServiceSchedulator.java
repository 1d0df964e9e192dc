package com.dranomex.weblogger;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ISCServiceSchedulator {
	
	private static final Logger logger = LoggerFactory.getLogger(ISCServiceSchedulator.class); 
	
	private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(100);
	
	/**
	 * IdentityHashMap compares keys by reference, so existsTask and cancelScheduledTask find a
	 * task only when given the same String instance used at scheduling.
	 */
	private static final Map<String, ISCScheduledFuture<?>> scheduledTasks = new IdentityHashMap<>(); 
	
	public static void scheduleAtFixedDelay(ISCTask task) {
		ScheduledFuture<?> f = executor.scheduleWithFixedDelay(task, 
		task.getInitialDelay(), 
		task.getDelay(), 
		task.getTimeUnit());
		
		if (f != null) {
			ISCScheduledFuture<?> future = new ISCScheduledFuture<>(f, task);
			// A task whose identifier is the same instance replaces the earlier entry; the earlier
			// future keeps running but can no longer be cancelled by id.
			scheduledTasks.put(task.getIdentifier(), future);
		}
	}
	
	public static boolean existsTask(String id) {
		return scheduledTasks.containsKey(id);
	}
	
	public static void cancelScheduledTask(String id) {
		ISCScheduledFuture<?> future = scheduledTasks.get(id);
		
		logger.info("Received request to cancel task " + id );
		
		if (future != null) {
			boolean result = future.cancel(true);
			logger.info(result ? "Task " + id + " successfully removed" : "Cannot remove task " + id);
		} else {
			logger.warn("Task " + id + "not found");
		}
	}
	
	public static void shutdown() {
		for (ISCScheduledFuture<?> future : scheduledTasks.values()) {
			future.cancel(true);
		}
	}
	
}

/*
 * Keeps one sender task per service configuration in a single process-wide registry and runs the
 * enabled ones on a shared scheduled thread pool. A configuration enters through init, which
 * builds the sender from its service type and either schedules it or only stores it when disabled.
 * Saving a configuration cancels and rebuilds its task, while deleting cancels it and then runs
 * its delete routine. Every public instance method is synchronized on the singleton, so the map
 * and each task's future change together.
 */
package com.dranomex.weblogger.isctasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.SplunkServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
import com.dranomex.weblogger.services.aws.AwsSender;
import com.dranomex.weblogger.services.hono.HonoSender;
import com.dranomex.weblogger.services.iotcentral.IotCentralSender;
import com.dranomex.weblogger.services.iothub.IothubSender;
import com.dranomex.weblogger.services.mongodb.MongoSender;
import com.dranomex.weblogger.services.mqtt.MqttSender;
import com.dranomex.weblogger.services.splunk.SplunkSender;
import com.dranomex.weblogger.services.sql.SqlSender;
import com.dranomex.weblogger.services.teamviewer.TeamviewerSender;
import com.dranomex.weblogger.services.thingworx.ThingworxSender;
import com.dranomex.weblogger.services.vodafone.VodafoneSender;

/**
 * Scheduler of the ISC service tasks (cloud senders). One task per service configuration,
 * keyed by service id; it is run with a fixed delay only while its service is enabled, and a
 * scheduled task keeps its own ScheduledFuture.
 */
public class ISCServiceSchedulator {
	
	private static final Logger logger = LoggerFactory.getLogger(ISCServiceSchedulator.class); 
	
	private static final ISCServiceSchedulator instance = new ISCServiceSchedulator();
	
	/**
	 * All tasks share these 100 core threads; with a fixed delay, a task's next run starts only
	 * after its previous run ends, so one task never overlaps itself.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(100);
	
	/**
	 * Insertion order is kept, so getAllTasks and shutdown go over tasks in the order they were
	 * added; removal by service id finds a task only if its task id equals that service id.
	 */
	private final Map<Integer, ISCTask> scheduledTasks = new LinkedHashMap<>(); 
	
	private ISCServiceSchedulator() {
	}
	
	public static ISCServiceSchedulator get() {
		return instance;
	}
	
	/**
	 * Creates the task of the configuration and keeps it; it is scheduled only if the service is enabled.
	 */
	public synchronized void init(ServiceConfiguration conf) {
		ISCTask task = createTask(conf);
		if (task == null) {
			logger.info("No ISC task for service type " + conf.getServiceType().name());
			return;
		}
		if (!conf.isServiceEnabled()) {
			logger.info("Service " + conf.getServiceType().name() + " - " + conf.getServiceId() + " disabled, not scheduled");
			// A disabled task is still stored, with no future, so existsTask and getISCTask find
			// it and a later cancel still disposes it.
			scheduledTasks.put(task.getTaskId(), task);
			return;
		}
		// Putting under an id that is already present overwrites the map entry without touching
		// the older future, so notifyConfigSaved cancels before calling init.
		scheduleAtFixedDelay(task);
	}
	
	private static ISCTask createTask(ServiceConfiguration conf) {
		// Each cast relies on the configuration class matching its type; a mismatch throws
		// ClassCastException, and any unlisted type yields null, which init logs and skips.
		switch (conf.getServiceType()) {
		case IOTHUB:
			return new IothubSender((IothubServiceConfiguration) conf);
		case MQTT:
			return new MqttSender((MqttServiceConfiguration) conf);
		case AWS:
			return new AwsSender((AwsServiceConfiguration) conf);
		case HONO:
			return new HonoSender((HonoServiceConfiguration) conf);
		case MONGODB:
			return new MongoSender((MongodbServiceConfiguration) conf);
		case IOTCENTRAL:
			return new IotCentralSender((IotCentralServiceConfiguration) conf);
		case THINGWORX:
			return new ThingworxSender((ThingworxServiceConfiguration) conf);
		case VODAFONE_INVENT:
			return new VodafoneSender((VodafoneServiceConfiguration) conf);
		case TEAMVIEWER:
			return new TeamviewerSender((TeamviewerServiceConfiguration) conf);
		case SQL:
			return new SqlSender((SqlServiceConfiguration) conf);
		case SPLUNK:
			return new SplunkSender((SplunkServiceConfiguration) conf);
		default:
			return null;
		}
	}
	
	public synchronized void scheduleAtFixedDelay(ISCTask task) {
		// For example, initial delay 5, delay 60 and SECONDS give a first run after 5 s, then a
		// run 60 s after each previous run finishes; a run that throws stops later runs.
		ScheduledFuture<?> f = executor.scheduleWithFixedDelay(task, 
		task.getInitialDelay(), 
		task.getDelay(), 
		task.getTimeUnit());
		
		// The future is set before the task is stored, so every scheduled task in the map can be
		// cancelled.
		task.setScheduledFuture(f);
		scheduledTasks.put(task.getTaskId(), task);
	}
	
	public synchronized boolean existsTask(int id) {
		return scheduledTasks.containsKey(id);
	}
	
	public synchronized ISCTask getISCTask(int id) {
		return scheduledTasks.get(id);
	}
	
	public synchronized List<ISCTask> getAllTasks() {
		// A copy is returned so callers can iterate without holding the lock.
		return new ArrayList<>(scheduledTasks.values());
	}
	
	/**
	 * The configuration was saved: its task is stopped and built again from the new configuration.
	 */
	public synchronized void notifyConfigSaved(ServiceConfiguration conf) {
		cancelScheduledTask(conf.getServiceId());
		init(conf);
	}
	
	/**
	 * The configuration was deleted: its task is stopped and runs its delete routine.
	 */
	public synchronized void notifyConfigDeleted(ServiceConfiguration conf) {
		// The returned task has already been disposed when onDeleteService runs, and any error
		// there is logged, not thrown.
		ISCTask task = cancelScheduledTask(conf.getServiceId());
		if (task != null) {
			try {
				task.onDeleteService();
			} catch (Exception e) {
				logger.error("Error deleting task " + conf.getServiceId(), e);
			}
		}
	}
	
	/**
	 * Cancels and disposes the task and removes it.
	 * @return the removed task, null if there was none
	 */
	public synchronized ISCTask cancelScheduledTask(int id) {
		// The entry is removed first, so the id is gone even if cancelling or disposing fails.
		ISCTask task = scheduledTasks.remove(id);
		
		logger.info("Received request to cancel task " + id );
		
		if (task != null) {
			ScheduledFuture<?> future = task.getScheduledFuture();
			// A null future means a stored disabled task and counts as success; cancel(true) may
			// interrupt a run in progress and returns false if the task already finished or was
			// cancelled.
			boolean result = future == null || future.cancel(true);
			logger.info(result ? "Task " + id + " successfully removed" : "Cannot remove task " + id);
			try {
				task.dispose();
			} catch (Exception e) {
				logger.error("Error disposing task " + id, e);
			}
		} else {
			logger.warn("Task " + id + " not found");
		}
		return task;
	}
	
	public synchronized void shutdown() {
		// The keys are copied because cancelScheduledTask removes entries while the loop runs.
		for (Integer id : new ArrayList<>(scheduledTasks.keySet())) {
			cancelScheduledTask(id);
		}
	}
	
}

/*
 * Builds one timed sender for each enabled Cumulocity MQTT configuration, runs the senders on the
 * shared scheduled executor and later stops them. createCumulocityMqttServices only builds the
 * senders. The caller passes them, possibly mixed with other runnables, to scheduleLoggers, which
 * records each future and sender in two static lists. terminateProcesses works from those lists,
 * so it stops only senders scheduled through this class, and it empties them so a later round
 * starts fresh.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.ConfigurationManagerUtil;
import com.dranomex.weblogger.cumulocity.CumulocityTimedSender;
import com.dranomex.weblogger.dao.CumulocityMqttDAO;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CumulocityMqttServiceFactory {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(CumulocityMqttServiceFactory.class);
	/**
	 * Senders scheduled so far; terminateProcesses disposes and removes each one.
	 */
	private static List<CumulocityTimedSender> startedThreads = new ArrayList<CumulocityTimedSender>();
	/**
	 * Futures of the scheduled senders, kept only so terminateProcesses can cancel them.
	 */
	private static List<ScheduledFuture<?>> scheduledTasks = new ArrayList<ScheduledFuture<?>>();
	
	public static List<CumulocityTimedSender> createCumulocityMqttServices() throws Exception{
		LOGGER.debug("Creo i Servizi CumulocityMqtt");
		List<CumulocityTimedSender> servicesList = new LinkedList<CumulocityTimedSender>();

		// The MQTT log table is ensured before any sender is created.
		CumulocityMqttDAO.createMqttLogsTableIfNotExists();
		ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();
		// Authorization sets no longer used by a Cumulocity configuration are removed before the
		// configurations are loaded.
		ConfigurationManagerUtil.cleanAuthorizationSetIdsUnused(serviceConfigManager.getAuthorizationSetIdsList(ServiceType.CUMULOCITY), ServiceType.CUMULOCITY.name());
		List<Integer> configIds = serviceConfigManager.getServicesIdsList(ServiceType.CUMULOCITY);
		for(Integer i : configIds) {
			ServiceConfiguration conf = serviceConfigManager.getConfiguration(i, ServiceType.CUMULOCITY);
			// A missing configuration or a disabled service is skipped, so the returned list can
			// be empty. Enabled ones are cast to the Cumulocity configuration subtype.
			if(conf != null){
				if (conf.isServiceEnabled())
					servicesList.add(new CumulocityTimedSender((CumulocityMqttServiceConfiguration) conf));
			}
		}
		return servicesList;
	}
	
	public static void scheduleLoggers(List<Runnable> workerList) {
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
		for (Runnable run : workerList) {
			// Other runnable types in the list are ignored, so the same list can be handed to
			// several factories.
			if (run instanceof CumulocityTimedSender) {
				LOGGER.info("Starting Cumulocitymqtt service with id " + ((CumulocityTimedSender) run).getConfig().getServiceId());
				// The Thread only wraps the sender as a Runnable. The executor calls its run,
				// which calls the sender's run, and the thread itself is never started.
				Thread cumulocityService = new Thread((CumulocityTimedSender) run);
				// The first run comes after 1000 ms, and each later run starts getLogTimeDelay
				// milliseconds after the previous one ends. For example, a delay of 60000 gives a
				// run at 1 s, then one 60 s after each run finishes.
				scheduledTasks.add(scheduler.scheduleWithFixedDelay(
						cumulocityService, 
						1000, 
						((CumulocityTimedSender) run).getConfig().getLogTimeDelay(), 
						(TimeUnit.MILLISECONDS)));
				LOGGER.info("CumulocityMqtt service with id " + ((CumulocityTimedSender) run).getConfig().getServiceId() + " started");
				
				startedThreads.add((CumulocityTimedSender) run);
			}
		}
	}
	
	public static void terminateProcesses() {
		for (ScheduledFuture<?> task : scheduledTasks) {
			// cancel(false) stops further runs without interrupting one already in progress, and
			// this happens before any sender is disposed.
			task.cancel(false);
		}
		scheduledTasks.clear();
		Iterator<CumulocityTimedSender> it = startedThreads.iterator();
		while(it.hasNext()) {
			CumulocityTimedSender timedSender = it.next();
			LOGGER.info("Terminating Cumulocitymqtt service with id " + timedSender.getConfig().getServiceId());
			timedSender.dispose();
			LOGGER.info("CumulocityMqtt service with id " + timedSender.getConfig().getServiceId() + " terminated");
			it.remove();
		}
	}
}

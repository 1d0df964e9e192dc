/*
 * Builds one CumulocityTimedSender per enabled CUMULOCITY service configuration, schedules them on
 * the registry's shared ScheduledExecutorService, and later stops them. The calls go in order:
 * createCumulocityMqttServices returns the senders, the caller passes them to scheduleLoggers, and
 * terminateProcesses cancels and disposes whatever was scheduled. The two static lists are the
 * state shared between scheduling and termination.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.ConfigurationManagerUtil;
import com.dranomex.weblogger.cumulocity.CumulocityTimedSender;
import com.dranomex.weblogger.dao.CumulocityMqttDAO;
import com.dranomex.weblogger.fileconfig.CUMULOCITYCFG;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CumulocityMqttServiceFactory extends ServiceFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(CumulocityMqttServiceFactory.class);

	/**
	 * Senders scheduled by scheduleLoggers; terminateProcesses disposes and removes each one.
	 */
	private static List<CumulocityTimedSender> startedThreads = new ArrayList<CumulocityTimedSender>();
	/**
	 * Futures returned by scheduleWithFixedDelay, one per scheduled sender, cancelled and cleared
	 * by terminateProcesses.
	 */
	private static List<ScheduledFuture<?>> scheduledTasks = new ArrayList<ScheduledFuture<?>>();

	/**
	 * Crea i task di logging Cumulocity per le configurazioni abilitate.
	 * 
	 * @throws Exception
	 */
	public static List<CumulocityTimedSender> createCumulocityMqttServices() throws Exception {

		LOGGER.debug("Creo i Servizi CumulocityMqtt");

		// Elenco dei sender Cumulocity
		List<CumulocityTimedSender> servicesList = new LinkedList<CumulocityTimedSender>();

		// Ensures the MQTT logs table exists before any sender is built.
		CumulocityMqttDAO.createMqttLogsTableIfNotExists();
		ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();
		// Drops stored CUMULOCITY authorization set ids that no configuration uses, before the
		// service ids are read.
		ConfigurationManagerUtil.cleanAuthorizationSetIdsUnused(serviceConfigManager.getAuthorizationSetIdsList(ServiceType.CUMULOCITY), ServiceType.CUMULOCITY.name());
		List<Integer> configIds = serviceConfigManager.getServicesIdsList(ServiceType.CUMULOCITY);

		for (Integer i : configIds) {
			ServiceConfiguration conf = serviceConfigManager.getConfiguration(i, ServiceType.CUMULOCITY);
			// Missing and disabled configurations are skipped; the cast assumes every CUMULOCITY
			// configuration is a CumulocityMqttServiceConfiguration.
			if (conf != null && conf.isServiceEnabled()) {
				servicesList.add((new CumulocityTimedSender((CumulocityMqttServiceConfiguration) conf)));
			}
		}

		return servicesList;
	}


	/**
	 * Recupera l'executor service ed effettua lo schedule dei task.
	 */
	public static void scheduleLoggers(List<Runnable> workerList) {

		ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);

		for (Runnable run : workerList) {

			// Runnables of any other type are left unscheduled and untracked.
			if (run instanceof CumulocityTimedSender) {
				// Recupero i Task e schedulo

				if (ServiceFactory.checkAuthorizationSetExistance(((CumulocityTimedSender) run).getConfig().getAuthorizationSet())) {
					// The config file is rewritten only when checkAuthorizationSetExistance pruned
					// the authorization set; a failed save is only logged and the sender is still
					// scheduled.
					try {
						CUMULOCITYCFG.save(((CumulocityTimedSender) run).getConfig());
					} catch (IOException e) {
						LOGGER.error(e.getMessage());
					}
				}

				
				LOGGER.info("Starting Cumulocitymqtt service with id " + ((CumulocityTimedSender) run).getConfig().getServiceId());
				// The Thread is never started; it only serves as a Runnable whose run delegates to
				// the sender on an executor thread.
				Thread cumulocityService = new Thread ((CumulocityTimedSender) run);
				// First run after 1000 ms, then logTimeDelay ms from the end of one run to the
				// start of the next, e.g. 5000 gives a run at about 1 s, then one 5 s after each
				// finishes.
				scheduledTasks.add(scheduler.scheduleWithFixedDelay(cumulocityService, 1000, ((CumulocityTimedSender) run).getConfig().getLogTimeDelay(), TimeUnit.MILLISECONDS));				
				LOGGER.info("CumulocityMqtt service with id " + ((CumulocityTimedSender) run).getConfig().getServiceId() + " started");

				startedThreads.add((CumulocityTimedSender) run);
			}
		}
	}

	/**
	 * Termina i servizi Cumulocity avviati chiamando dispose su ciascun sender.
	 */
	public static void terminateProcesses() {
		// The periodic runs are cancelled first, so a disposed sender is not run (and reconnected)
		// again.
		for (ScheduledFuture<?> task : scheduledTasks) {
			task.cancel(false);
		}
		scheduledTasks.clear();
		Iterator<CumulocityTimedSender> it = startedThreads.iterator();
		while (it.hasNext()) {
			CumulocityTimedSender timedSender = it.next();
			LOGGER.info("Terminating Cumulocitymqtt service with id " + timedSender.getConfig().getServiceId());
			timedSender.dispose();
			LOGGER.info("CumulocityMqtt service with id " + timedSender.getConfig().getServiceId() + " terminated");
			// Removing each disposed sender empties the list, so a second call disposes nothing
			// again.
			it.remove();
		}
	}
}

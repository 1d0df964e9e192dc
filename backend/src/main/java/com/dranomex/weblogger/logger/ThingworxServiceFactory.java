/*
 * Creates ThingworxTimedSender workers from stored Thingworx configurations, up to the licensed
 * count, starts them and later stops them. Creation first makes sure the log table exists and
 * clears unused authorization set ids. A zero license count is logged as an error, while a failing
 * license lookup returns the empty list without logging. scheduleLoggers starts each sender
 * through its own start(), records it in startedThreads and schedules one occupied-space checker
 * per sender. terminateProcesses calls stopService on each recorded sender and clears the list.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.ConfigurationManagerUtil;
import com.dranomex.weblogger.dao.ThingworxDAO;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.thingworx.ThingworxOnDbOccupiedSpaceChecker;
import com.dranomex.weblogger.thingworx.ThingworxTimedSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory per la creazione dei sistemi Thingworx
 * 
 */

public abstract class ThingworxServiceFactory {

	private static final Logger logger = LoggerFactory
			.getLogger(ThingworxServiceFactory.class);
	/**
	 * scheduleLoggers appends to this list and terminateProcesses empties it.
	 */
	private static List<ThingworxTimedSender> startedThreads = new ArrayList<ThingworxTimedSender>();

	/**
	 * Crea una serie di {@link ThingworxTimedSender} secondo il numero di
	 * servizi licenziati e la lista di
	 * {@link ThingworxServiceConfiguration}.<br>
	 * 
	 * @return
	 * @throws Exception
	 */
	public static List<ThingworxTimedSender> createThingworxServices()
			throws Exception {

		int licensedServices = 0;
		logger.debug("Creo i Servizi Thingworx");
		List<ThingworxTimedSender> servicesList = new LinkedList<ThingworxTimedSender>();
		try {
			licensedServices = WebLoggerRegistry.get(LicenseInfo.class)
					.getThingworxCount();
			if (licensedServices == 0) {
				logger.error("Servizio Thingworx non abilitato: Licenza non valida o non abilitata");
				return servicesList;
			}
		} catch (Exception e) {
			return servicesList;
		}
		// This is reached only with a nonzero license count, so no table is created when Thingworx
		// has no licensed services.
		ThingworxDAO.createThingworxLogsTableIfNotExists();
		ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();

		ConfigurationManagerUtil.cleanAuthorizationSetIdsUnused(
				serviceConfigManager
						.getAuthorizationSetIdsList(ServiceType.THINGWORX),
				ServiceType.THINGWORX.name());
		List<Integer> configIds = serviceConfigManager
				.getServicesIdsList(ServiceType.THINGWORX);
		for (Integer i : configIds) {
			ServiceConfiguration conf = serviceConfigManager.getConfiguration(
					i, ServiceType.THINGWORX);
			// Every non-null configuration uses a slot, even a disabled one. With 2 slots and
			// configurations [enabled, disabled, enabled], only the first produces a sender.
			if (conf != null) {
				if (licensedServices > 0) {
					licensedServices--;
					if (conf.isServiceEnabled() == true)
						servicesList
								.add(new ThingworxTimedSender(
										(ThingworxServiceConfiguration) conf));
				}
			}
		}
		return servicesList;
	}

	/**
	 * Schedula i task di invio dei sistemi Thingworx
	 * 
	 * @param workerList
	 */
	public static void scheduleLoggers(List<Runnable> workerList) {

		ScheduledExecutorService scheduler = WebLoggerRegistry.get(
				ScheduledExecutorService.class.getName(),
				ScheduledExecutorService.class);
		for (Runnable run : workerList) {
			if (run instanceof ThingworxTimedSender) {
				ThingworxTimedSender thingworxService = (ThingworxTimedSender) run;
				// The sender is started through its own start() rather than wrapped in a new
				// Thread. It is named THINGWORX_id: followed by its service id, for example
				// THINGWORX_id:4.
				thingworxService.setName("THINGWORX_id:" + thingworxService.getServiceId());
				thingworxService.start();
				startedThreads.add(thingworxService);
				// Each sender gets its own checker, bound to its service id and its size limit in
				// MB. The checker first runs after 300 s, then 43200 s (12 hours) after each run
				// ends.
				ThingworxOnDbOccupiedSpaceChecker checker = new ThingworxOnDbOccupiedSpaceChecker(
						((ThingworxTimedSender) run).getServiceId(),
						((ThingworxTimedSender) run).getMaxSizeInMB());
				scheduler.scheduleWithFixedDelay(checker, 300, 43200,
						TimeUnit.SECONDS);
			}
		}

	}

	/**
	 * Termina i processi dei {@link ThingworxTimedSender}
	 */
	public static void terminateProcesses() {
		// Each recorded sender is stopped through stopService and removed. The checkers scheduled
		// above are not cancelled here, because their futures are not kept.
		for (Iterator<ThingworxTimedSender> it = startedThreads
				.iterator(); it.hasNext();) {
			ThingworxTimedSender sender = it.next();
			sender.stopService();
			it.remove();
		}
	}
}

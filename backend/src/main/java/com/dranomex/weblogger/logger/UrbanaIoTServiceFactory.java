/*
 * Builds UrbanaIoTTimedSender workers from a UUID-keyed configuration map held by the registry's
 * UrbanaIoTUtility, rather than from numbered stored configurations, capped by the licensed count.
 * createUrbanaIoTServices first makes sure the log table exists and clears unused authorization
 * set ids. If the registry lacks a utility or its map, a new utility is registered.
 * scheduleLoggers starts each sender on its own thread and records it in startedThreads. It
 * schedules a single occupied-space checker if any started sender's configuration is not
 * streaming-only. terminateProcesses disposes of the recorded senders and clears the list.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.ConfigurationManagerUtil;
import com.dranomex.weblogger.dao.UrbanaDAO;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.mqtt.MqttOnDbOccupiedSpaceChecker;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.UrbanaIoTServiceConfiguration;
import com.dranomex.weblogger.urbanaiot.UrbanaIoTTimedSender;
import com.dranomex.weblogger.urbanaiot.UrbanaIoTUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UrbanaIoTServiceFactory {
	private static final Logger LOGGER = LoggerFactory.getLogger(MqttServiceFactory.class);
	/**
	 * scheduleLoggers appends to this list and terminateProcesses empties it.
	 */
	private static List<UrbanaIoTTimedSender> startedThreads = new ArrayList<UrbanaIoTTimedSender>();

	public static List<UrbanaIoTTimedSender> createUrbanaIoTServices() throws Exception {
		int licensedServices = 0;
		LOGGER.debug("Creo i Servizi Urbana");
		List<UrbanaIoTTimedSender> servicesList = new LinkedList<>();
		try {
			// A zero count, or any exception while reading it, returns an empty list before the
			// table is touched.
			licensedServices = WebLoggerRegistry.get(LicenseInfo.class).getUrbanaIoTServicesCount();
			if (licensedServices == 0) {
				LOGGER.error("Servizio Mqtt non abilitato: Licenza non valida o non abilitata");
				return servicesList;
			}
		} catch (Exception e) {
			LOGGER.error("Servizio Mqtt non abilitato: Licenza non valida o non abilitata");
			return servicesList;
		}
		UrbanaDAO.createUrbanaLogsTableIfNotExists();
		ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();

		ConfigurationManagerUtil.cleanAuthorizationSetIdsUnused(
				serviceConfigManager
						.getAuthorizationSetIdsList(ServiceType.URBANA_IOT),
				ServiceType.URBANA_IOT.name());

		UrbanaIoTUtility urbanaiotutility = WebLoggerRegistry.get(UrbanaIoTUtility.class);
		Map<UUID, UrbanaIoTServiceConfiguration> configurationmap ;
		// When no utility or no map is registered, a fresh utility is registered, and the loop
		// below iterates whatever map it returns.
		if (urbanaiotutility == null || urbanaiotutility.getmap() == null) {
			urbanaiotutility = new UrbanaIoTUtility();
			WebLoggerRegistry.register(urbanaiotutility);
			configurationmap = urbanaiotutility.getmap();

		}else{
			configurationmap = urbanaiotutility.getmap();
		}
		Set<UUID> keys = configurationmap.keySet();
		// Services are taken in the map's key iteration order, so which ones fit within the
		// license count follows that order. Each non-null configuration uses a slot whether it is
		// enabled or not: with 1 slot and two entries, the entry that comes first in iteration
		// order decides the result.
		for (UUID serviceUUID: keys) {
			if (configurationmap.get(serviceUUID) != null) {
				if (licensedServices > 0) {
					licensedServices--;
					if (configurationmap.get(serviceUUID).isServiceEnabled() == true)
						servicesList
								.add(new UrbanaIoTTimedSender(
										configurationmap.get(serviceUUID)));
				}
			}
		}
		return servicesList;
	}



	public static void scheduleLoggers(List<Runnable> workerList) {
			boolean thereIsSomeServiceRunningWithDBPersistence = false;
			new ServiceConfigurationManager();
			ScheduledExecutorService scheduler = WebLoggerRegistry.get(
					ScheduledExecutorService.class.getName(),
					ScheduledExecutorService.class);
			for (Runnable run : workerList) {
				if (run instanceof UrbanaIoTTimedSender) {
					LOGGER.info("Starting mqtt service with id " + ((UrbanaIoTTimedSender) run).getServiceUUID());
					// Each sender gets a new Thread. Only the sender is recorded, not the Thread.
					Thread mqttService = new Thread(
							(UrbanaIoTTimedSender) run);
					mqttService.start();
					try {
						// The sender's configuration is looked up by its UUID to decide whether it
						// persists to the database; a streaming-only configuration does not set
						// the checker flag. If the utility or its map is missing, a new utility is
						// registered and this sender does not set the flag. Exceptions in this
						// block are swallowed, so the sender is still logged and recorded.
						UrbanaIoTUtility urbanaiotutility = WebLoggerRegistry.get(UrbanaIoTUtility.class);
						if (urbanaiotutility != null && urbanaiotutility.getmap() != null) {
							Map<UUID, UrbanaIoTServiceConfiguration> configurationmap = urbanaiotutility.getmap();
							ServiceConfiguration config =configurationmap.get(((UrbanaIoTTimedSender) run).getServiceUUID());
							if(config != null && !((UrbanaIoTServiceConfiguration)config).isOnlyStreaming()) {
								thereIsSomeServiceRunningWithDBPersistence = true;
							}
						}else{
							urbanaiotutility = new UrbanaIoTUtility();
							WebLoggerRegistry.register(urbanaiotutility);
							urbanaiotutility.getmap();
						}
					} catch (Exception e) {}

					LOGGER.info("Mqtt service with id " + ((UrbanaIoTTimedSender) run).getServiceUUID() + " started");
					startedThreads.add(((UrbanaIoTTimedSender) run));

				}
			}

			// Each call schedules at most one checker. It first runs after 60 s, then 180 s after
			// each run ends.
			if (thereIsSomeServiceRunningWithDBPersistence) {
				LOGGER.info("Mqtt starting occupied disk space checker");
				scheduler.scheduleWithFixedDelay(
						new MqttOnDbOccupiedSpaceChecker(), 60, 180,
						TimeUnit.SECONDS);
			}
		}

	/**
	 * Termina i processi dei {@link UrbanaIoTTimedSender}
	 */
	public static void terminateProcesses() {
		// Each recorded sender is disposed of and removed, so the list ends up empty and a
		// repeated call does nothing.
		for (Iterator<UrbanaIoTTimedSender> it = startedThreads.iterator(); it
				.hasNext();) {
			UrbanaIoTTimedSender timedSender = it.next();
			LOGGER.info("Terminating mqtt service with id "
					+ timedSender.getServiceUUID());
			timedSender.dispose();
			LOGGER.info("Mqtt service with id "
					+ timedSender.getServiceUUID() + " terminated");
			it.remove();
		}
	}
}

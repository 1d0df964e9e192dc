/*
 * Creates TeamviewerTimedSender workers from stored Teamviewer configurations, up to the licensed
 * count, runs each on its own thread and stops them on request. Before reading configurations,
 * createTeamviewerServices makes sure the log table exists and removes unused authorization set
 * ids. scheduleLoggers picks the Teamviewer senders out of a mixed Runnable list and records them
 * in the static startedThreads list. It also adds one shared occupied-space checker on the
 * registry's scheduler. terminateProcesses disposes of everything recorded and clears the list.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.ConfigurationManagerUtil;
import com.dranomex.weblogger.dao.TeamviewerDAO;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.teamviewer.TeamviewerOnDbOccupiedSpaceChecker;
import com.dranomex.weblogger.teamviewer.TeamviewerTimedSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory per la creazione dei sistemi Teamviewer
 * 
 */

public abstract class TeamviewerServiceFactory {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(TeamviewerServiceFactory.class);
	/**
	 * scheduleLoggers appends each started sender here, and terminateProcesses empties the list.
	 */
	private static List<TeamviewerTimedSender> startedThreads = new ArrayList<TeamviewerTimedSender>();

	/**
	 * Crea una serie di {@link TeamviewerTimedSender} secondo il numero di
	 * servizi licenziati e la lista di
	 * {@link TeamviewerServiceConfiguration}.<br>
	 * 
	 * @return
	 * @throws Exception
	 */
	public static List<TeamviewerTimedSender> createTeamviewerServices()
			throws Exception {

		int licensedServices = 0;
		LOGGER.debug("Creo i Servizi Teamviewer");
		List<TeamviewerTimedSender> servicesList = new LinkedList<TeamviewerTimedSender>();
		try {
			// A zero count, or any exception while reading the license, returns the empty list
			// before the table or the configurations are touched.
			licensedServices = WebLoggerRegistry.get(LicenseInfo.class)
					.getTeamviewerCount();
			if (licensedServices == 0) {
				LOGGER.error("Servizio Teamviewer non abilitato: Licenza non valida o non abilitata");
				return servicesList;
			}
		} catch (Exception e) {
			LOGGER.error("Servizio Teamviewer non abilitato: Licenza non valida o non abilitata");
			return servicesList;
		}
		// This runs only once a license is found, so the table exists before any sender is built.
		TeamviewerDAO.createTeamviewerLogsTableIfNotExists();
		ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();

		// The authorization set ids of the Teamviewer configurations are passed along with the
		// type name, so unused ids are cleared before the configurations are loaded.
		ConfigurationManagerUtil.cleanAuthorizationSetIdsUnused(
				serviceConfigManager
						.getAuthorizationSetIdsList(ServiceType.TEAMVIEWER),
				ServiceType.TEAMVIEWER.name());

		List<Integer> configIds = serviceConfigManager
				.getServicesIdsList(ServiceType.TEAMVIEWER);
		for (Integer i : configIds) {
			ServiceConfiguration conf = serviceConfigManager.getConfiguration(
					i, ServiceType.TEAMVIEWER);

			// Each non-null configuration uses one license slot, whether it is enabled or not.
			// With 1 slot and configurations [disabled, enabled], no sender is created.
			if (conf != null) {
				if (licensedServices > 0) {
					licensedServices--;
					if (conf.isServiceEnabled() == true)
						servicesList
								.add(new TeamviewerTimedSender(
										(TeamviewerServiceConfiguration) conf));
				}
			}
		}
		return servicesList;
	}

	/**
	 * Schedula i task di invio dei sistemi Teamviewer
	 * 
	 * @param workerList
	 */
	public static void scheduleLoggers(List<Runnable> workerList) {
		boolean thereIsSomeServiceRunningWithDBPersistence = false;
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(
				ScheduledExecutorService.class.getName(),
				ScheduledExecutorService.class);
		for (Runnable run : workerList) {
			if (run instanceof TeamviewerTimedSender) {
				LOGGER.info("Starting teamviewer service with id "
						+ ((TeamviewerTimedSender) run).getServiceId());
				// Each sender gets a new plain Thread. The Thread object is not kept; only the
				// sender is, and terminateProcesses disposes of it.
				Thread teamviewerService = new Thread(
						(TeamviewerTimedSender) run);
				teamviewerService.start();
				LOGGER.info("Teamviewer service with id "
						+ ((TeamviewerTimedSender) run).getServiceId()
						+ " started");
				startedThreads.add(((TeamviewerTimedSender) run));
				thereIsSomeServiceRunningWithDBPersistence = true;
			}
		}

		// The flag is set for any Teamviewer sender found, so each call schedules one checker, not
		// one per sender. It first runs after 60 s, then 180 s after each run ends.
		if (thereIsSomeServiceRunningWithDBPersistence)
			scheduler.scheduleWithFixedDelay(
					new TeamviewerOnDbOccupiedSpaceChecker(), 60, 180,
					TimeUnit.SECONDS);
	}

	/**
	 * Termina i processi dei {@link TeamviewerTimedSender}
	 */
	public static void terminateProcesses() {
		// Each recorded sender is logged, disposed of and removed, so the list ends up empty and a
		// repeated call does nothing.
		for (Iterator<TeamviewerTimedSender> it = startedThreads.iterator(); it
				.hasNext();) {
			TeamviewerTimedSender timedSender = it.next();
			LOGGER.info("Terminating teamviewer service with id "
					+ timedSender.getServiceId());
			timedSender.dispose();
			LOGGER.info("Teamviewer service with id "
					+ timedSender.getServiceId() + " terminated");
			it.remove();
		}
	}
}

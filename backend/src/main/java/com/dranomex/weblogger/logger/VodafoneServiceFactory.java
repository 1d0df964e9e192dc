/*
 * Creates VodafoneTimedSender workers from stored Vodafone configurations, limited by the licensed
 * count, then starts and later stops them. Creation makes sure the log table exists and clears
 * unused authorization set ids before reading configurations. scheduleLoggers starts each sender
 * through its own start(), records it in startedThreads and schedules an occupied-space checker
 * for each sender. terminateProcesses stops each recorded sender and clears the list, printing
 * progress to standard output.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.ConfigurationManagerUtil;
import com.dranomex.weblogger.dao.VodafoneDAO;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
import com.dranomex.weblogger.vodafone.VodafoneOnDbOccupiedSpaceChecker;
import com.dranomex.weblogger.vodafone.VodafoneTimedSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory per la creazione dei sistemi Vodafone IoT
 * 
 */

public abstract class VodafoneServiceFactory {

	private static final Logger logger = LoggerFactory
			.getLogger(VodafoneServiceFactory.class);
	/**
	 * scheduleLoggers appends to this list and terminateProcesses empties it.
	 */
	private static List<VodafoneTimedSender> startedThreads = new ArrayList<VodafoneTimedSender>();

	/**
	 * Crea una serie di {@link VodafoneTimedSender} secondo il numero di
	 * servizi licenziati e la lista di
	 * {@link VodafoneServiceConfiguration}.<br>
	 * 
	 * @return
	 * @throws Exception
	 */
	public static List<VodafoneTimedSender> createVodafoneServices()
			throws Exception {

		int licensedServices = 0;
		logger.debug("Creo i Servizi Vodafone");
		List<VodafoneTimedSender> servicesList = new LinkedList<VodafoneTimedSender>();
		try {
			// The limit comes from the license's VodafoneInvent count. A zero count is logged and
			// returns an empty list; an exception returns the empty list without logging.
			licensedServices = WebLoggerRegistry.get(LicenseInfo.class)
					.getVodafoneInventCount();
			if (licensedServices == 0) {
				logger.error("Servizio Vodafone non abilitato: Licenza non valida o non abilitata");
				return servicesList;
			}
		} catch (Exception e) {
			return servicesList;
		}
		VodafoneDAO.createVodafoneLogsTableIfNotExists();
		ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();

		ConfigurationManagerUtil.cleanAuthorizationSetIdsUnused(
				serviceConfigManager
						.getAuthorizationSetIdsList(ServiceType.VODAFONE_INVENT),
				ServiceType.VODAFONE_INVENT.name());
		List<Integer> configIds = serviceConfigManager
				.getServicesIdsList(ServiceType.VODAFONE_INVENT);
		for (Integer i : configIds) {
			ServiceConfiguration conf = serviceConfigManager.getConfiguration(
					i, ServiceType.VODAFONE_INVENT);
			// Each non-null configuration uses one slot, even a disabled one. With 3 slots and 4
			// enabled configurations, only the first 3 ids get senders.
			if (conf != null) {
				if (licensedServices > 0) {
					licensedServices--;
					if (conf.isServiceEnabled() == true)
						servicesList
								.add(new VodafoneTimedSender(
										(VodafoneServiceConfiguration) conf));
				}
			}
		}
		return servicesList;
	}

	/**
	 * Schedula i task di invio dei sistemi Vodafone
	 * 
	 * @param workerList
	 */
	public static void scheduleLoggers(List<Runnable> workerList) {

		ScheduledExecutorService scheduler = WebLoggerRegistry.get(
				ScheduledExecutorService.class.getName(),
				ScheduledExecutorService.class);
		for (Runnable run : workerList) {
			if (run instanceof VodafoneTimedSender) {
				VodafoneTimedSender service = (VodafoneTimedSender) run;
				// The sender is named VODAFONE_id: followed by its service id, and it is started
				// directly rather than wrapped in a new Thread.
				service.setName("VODAFONE_id:" + service.getServiceId());
				service.start();
				System.out.println("VODAFONE_id:"+service.getServiceId() + " avviato");
				startedThreads.add(service);
				// This checker is bound to this service's id and its size limit in MB. It first
				// runs after 300 s, then 43200 s (12 hours) after each run ends.
				VodafoneOnDbOccupiedSpaceChecker checker = new VodafoneOnDbOccupiedSpaceChecker(
						((VodafoneTimedSender) run).getServiceId(),
						((VodafoneTimedSender) run).getMaxSizeInMB());
				scheduler.scheduleWithFixedDelay(checker, 300, 43200,
						TimeUnit.SECONDS);
			}
		}

	}

	/**
	 * Termina i processi dei {@link VodafoneTimedSender}
	 */
	public static void terminateProcesses() {
		// Each sender is stopped through stopService and removed, which leaves the list empty. The
		// checkers scheduled above are not cancelled here, because their futures are not kept.
		for (Iterator<VodafoneTimedSender> it = startedThreads
				.iterator(); it.hasNext();) {
			VodafoneTimedSender sender = it.next();
			System.out.println("Termino VODAFONE:"+ sender.getName());
			sender.stopService();
			System.out.println("Terminato:"+sender.getName());
			it.remove();
		}
	}
}

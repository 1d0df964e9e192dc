/*
 * Turns AWS configurations into running sender threads, capped by the licensed AWS service count,
 * and stops them on demand. createAwsServices builds the senders. scheduleLoggers starts each
 * sender as its own thread and schedules a storage checker for it. terminateProcesses stops the
 * senders that scheduleLoggers recorded in the static list.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.aws.AwsOnDbOccupiedSpaceChecker;
import com.dranomex.weblogger.aws.AwsTimedSender;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.ConfigurationManagerUtil;
import com.dranomex.weblogger.dao.MqttDAO;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AwsServiceFactory {

	private final static Logger LOGGER = LoggerFactory.getLogger(AwsServiceFactory.class);
	/**
	 * Senders started by scheduleLoggers; terminateProcesses stops and removes each one.
	 */
	private static List<AwsTimedSender> startedThreads = new ArrayList<AwsTimedSender>();

	public static List<AwsTimedSender> createAwsServices() throws Exception {
		int licensedServices = 0;
		LOGGER.debug("Creo i Servizi AWS");
		List<AwsTimedSender> servicesList = new LinkedList<AwsTimedSender>();
		try {
			// A license count of zero, or any exception while reading it, returns an empty list
			// before any table or configuration is touched.
			licensedServices = WebLoggerRegistry.get(LicenseInfo.class).getAwsServicesCount();
			if (licensedServices == 0) {
				LOGGER.error("Servizio AWS non abilitato: Licenza non valida o non abilitata");
				return servicesList;
			}
		} catch (Exception e) {
			LOGGER.error("Servizio AWS non abilitato: Licenza non valida o non abilitata");
			return servicesList;
		}
		MqttDAO.createMqttLogsTableIfNotExists();
		ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();
		ConfigurationManagerUtil.cleanAuthorizationSetIdsUnused(serviceConfigManager.getAuthorizationSetIdsList(ServiceType.AWS),
				ServiceType.AWS.name());
		List<Integer> configIds = serviceConfigManager.getServicesIdsList(ServiceType.AWS);
		for (Integer i : configIds) {
			ServiceConfiguration conf = serviceConfigManager.getConfiguration(i, ServiceType.AWS);
			// Each non-null configuration uses one license slot, enabled or not, in configIds
			// order. Take a count of 2 with id 1 disabled and ids 2 and 3 enabled: id 1 takes a
			// slot, id 2 is added and id 3 is skipped.
			if (conf != null && licensedServices > 0) {
				licensedServices--;
				if(conf.isServiceEnabled())
					servicesList.add(new AwsTimedSender((AwsServiceConfiguration) conf));
			}
		}
		return servicesList;
	}

	public static void scheduleLoggers(List<Runnable> workerList) {
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(),
				ScheduledExecutorService.class);
		for (Runnable run : workerList) {
			if (run instanceof AwsTimedSender) {
				AwsTimedSender awsService = (AwsTimedSender) run;
				awsService.setName("AWS_id:" + awsService.getServiceId());
				// Each sender runs as its own thread, named "AWS_id:" followed by its service id,
				// rather than on the executor.
				awsService.start();
				System.out.println("AWS_id:" + awsService.getServiceId() + " avviato");
				startedThreads.add(awsService);

				AwsOnDbOccupiedSpaceChecker checker = new AwsOnDbOccupiedSpaceChecker(awsService.getServiceId(), awsService.getMaxSizeInMB());
				// The checker first runs 5 minutes after scheduling, then 12 hours after each run
				// ends. Its future is not recorded, so terminateProcesses leaves it scheduled.
				scheduler.scheduleWithFixedDelay(checker,
						5 * 60,
						12 * 60 * 60,
						TimeUnit.SECONDS);
			}
		}
	}

	public static void terminateProcesses() {
		Iterator<AwsTimedSender> it = startedThreads.iterator();
		while (it.hasNext()) {
			AwsTimedSender sender = it.next();
			System.out.println("Termino AWS:" + sender.getName());
			sender.stopService();
			System.out.println("Terminato:" + sender.getName());
			it.remove();
		}
	}

}

/*
 * Creates IoT Central sender threads for enabled configurations within the licensed count, starts
 * them, and remembers them so they can all be stopped. Callers pass the created senders to
 * scheduleLoggers and later call terminateProcesses; the static startedThreads list links the two.
 */
package com.dranomex.weblogger.iotcentral;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IotCentralServiceFactory {

	private static final Logger logger = LoggerFactory.getLogger(IotCentralServiceFactory.class);
	
	private static List<IotCentralSender> startedThreads = new ArrayList<IotCentralSender>();
	
	public static List<IotCentralSender> createIotCentralServices() throws Exception{
		int licensedServices = 0;
		logger.debug("Creo i Servizi IotCentral");
		List<IotCentralSender> servicesList = new LinkedList<>();
		try {
			// A licence count of zero, or any failure reading it, yields an empty list.
			licensedServices = WebLoggerRegistry.get(LicenseInfo.class).getIotcentralCount();
			if (licensedServices==0) {
				logger.error("Servizio Iotcentral non abilitato: Licenza non valida o non abilitata");
				return servicesList;
			}
		}catch (Exception e){
			logger.error("Servizio IotCentral non abilitato: Licenza non valida o non abilitata");
			return servicesList;
		}
		ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();
		List<Integer> configIds = serviceConfigManager.getServicesIdsList(ServiceType.IOTCENTRAL);
		for(Integer i : configIds) {
			ServiceConfiguration conf = serviceConfigManager.getConfiguration(i, ServiceType.IOTCENTRAL);
			if ((conf != null)) {
				// Every non-null configuration uses up a licence slot even when disabled. For
				// example, with 2 slots and configurations disabled, enabled, enabled, only the
				// second one becomes a sender.
				if (licensedServices > 0) {
					licensedServices--;
					if(conf.isServiceEnabled()) {
						servicesList.add(new IotCentralSender((IotCentralServiceConfiguration )conf));
					}
				}
			}
		}
		return servicesList;
	}
	
	/**
	 * Entries that are not IotCentralSender are skipped; each sender thread is named after its
	 * service id before it starts.
	 */
	public static void scheduleLoggers(List<Runnable> workerList) {
		for(Runnable run:workerList) {
			if(run instanceof IotCentralSender) {
				IotCentralSender iotCentralService = (IotCentralSender)run;
				iotCentralService.setName("IOTCENTRAL_id:"+iotCentralService.getServiceId());
				iotCentralService.start();
				System.out.println("IOTCENTRAL_id:"+iotCentralService.getServiceId()+ " avviato");
				startedThreads.add(iotCentralService);
			}
		}
	}


    
	/**
	 * Each sender is stopped and removed, leaving the list empty. stopService does not join, so
	 * threads may still be finishing when this returns.
	 */
	public static void terminateProcesses() {
		Iterator<IotCentralSender> it = startedThreads.iterator();
		while (it.hasNext()) {
			IotCentralSender sender = it.next();
			System.out.println("Termino IOTCENTRAL:"+sender.getName());
			sender.stopService();
			System.out.println("Terminato:"+sender.getName());
			it.remove();
		}
	}
}

/*
 * Builds IothubTimedSender workers from the stored IoT Hub configurations, runs them on the shared
 * scheduled executor, answers queue-size queries and stops them. Workers are not given their own
 * thread. Instead, scheduleLoggers registers each one with a fixed delay taken from the worker
 * itself. startedThreads is filled by scheduleLoggers and read by getServiceQueueSize and
 * terminateProcesses, so queue sizes are known only after scheduling.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.ConfigurationManagerUtil;
import com.dranomex.weblogger.dao.IoTHubDAO;
import com.dranomex.weblogger.iothub.IothubTimedSender;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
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

public abstract class IothubServiceFactory {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(IothubServiceFactory.class);
	
	/**
	 * Workers registered with the executor by scheduleLoggers; cleared by terminateProcesses.
	 */
	private static List<IothubTimedSender> startedThreads = new ArrayList<>();
	
	/**
	 * Crea un lista di IothubTimedSender a partire dalla configurazione dei Servizi IoT Hub
	 * 
	 * @return Lista di IothubTimedSender attivi
	 * @throws Exception Se ci sono problemi accedendo alla configurazione
	 */
	public static List<IothubTimedSender> createIothubServices() throws Exception {
		
		int licensedServices = 0;		    	
        LOGGER.debug("Creo i Servizi Iothub");
		
		List<IothubTimedSender> servicesList = new LinkedList<>();
		
        try{
        	
        	// Zero licensed hubs, or any error reading the license, yields an empty list without
        	// logging anything.
        	licensedServices = WebLoggerRegistry.get(LicenseInfo.class).getIothubsCount();        		
        	if(licensedServices==0){
        		return servicesList;        		
        	}
        	
        }catch(Exception e){
        	return servicesList;
        }
		
        // The log table is created only once a license is confirmed.
        IoTHubDAO.createIoTHubLogsTableIfNotExists();
		
		ServiceConfigurationManager serivieConfigManager = new ServiceConfigurationManager();
		
		ConfigurationManagerUtil.cleanAuthorizationSetIdsUnused(serivieConfigManager.getAuthorizationSetIdsList(ServiceType.IOTHUB), ServiceType.IOTHUB.name());
		
		List<Integer> configIds = serivieConfigManager.getServicesIdsList(ServiceType.IOTHUB);		
		
		for(Integer i : configIds){
			
			ServiceConfiguration conf = serivieConfigManager.getConfiguration(i, ServiceType.IOTHUB);
					
			// A non-null configuration takes a license slot even when disabled. With 1 slot and
			// ids 2 and 4, only 2 can ever be created.
			if(conf != null && licensedServices>0){		
				
				licensedServices--;
				
				if(conf.isServiceEnabled()){
					
					servicesList.add(new IothubTimedSender((IothubServiceConfiguration)conf));					
				}
			}
		}
		
		return servicesList;		
	}
	
	/**
	 * Configura i thread dei servizi IOT Hub
	 * 
	 * @param workerList Lista di servizi Iothub
	 */
	public static void scheduleLoggers(List<Runnable> workerList) {
		
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
		IothubTimedSender iothubService = null;
		int delay = 0;	
		
		for (Runnable run : workerList) {        	
			
			// Other worker types in the list are ignored.
			if (run instanceof IothubTimedSender) {
				
				iothubService = (IothubTimedSender)run;
				
				// Recorded before scheduling so that queue-size lookups and termination can find
				// it.
				startedThreads.add(iothubService);
				
				delay = iothubService.getDelayTime();
				
				// The first run is 5000 ms after scheduling; after that, the worker's own delay in
				// milliseconds separates the end of one run from the start of the next.
				scheduler.scheduleWithFixedDelay(iothubService, 5000, delay, TimeUnit.MILLISECONDS);
			}
        }		  
		
	}
	
	/**
	 * Ritorna la dimensione della coda di messaggi del servizio Iothub indicato
	 * 
	 * @param serviceId Identificativo del servizio Iothub
	 * 
	 * @return int La dimensione della coda di messaggi
	 */
	public static int getServiceQueueSize(int serviceId) {
		
		// Linear scan in which the first worker with a matching id answers. An unknown id, or a
		// call made before scheduling, returns 0, which looks the same as an empty queue.
		for(IothubTimedSender service : startedThreads) {
			
			if(service.getServiceId() == serviceId) {
				
				return service.getMessageQueueSize();
			}
		}
		
		return 0;
	}
	
	/**
     * Termina forzatamente i thread creati
     */
    public static void terminateProcesses() {
    	
        // Each worker is stopped and removed through the iterator, leaving the list empty for any
        // later call.
        for (Iterator<IothubTimedSender> it = startedThreads.iterator(); it.hasNext();) {
        	
            IothubTimedSender sender = it.next();          
            sender.stopService();          
            it.remove();
        } 
    }

}

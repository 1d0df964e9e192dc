/*
 * Turns the stored MongoDB service configurations into MongodbTimedSender workers, starts each on
 * its own thread, and stops them on demand. createMongodbServices checks the license, prepares the
 * log table and builds the workers. scheduleLoggers starts them, records them in startedThreads,
 * and schedules a local database space checker whenever at least one worker was started.
 * terminateProcesses disposes the recorded workers, so it only reaches workers that went through
 * scheduleLoggers.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.ConfigurationManagerUtil;
import com.dranomex.weblogger.dao.MongodbDAO;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.mongodb.MongodbOnDbOccupiedSpaceChecker;
import com.dranomex.weblogger.mongodb.MongodbTimedSender;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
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

public abstract class MongodbServiceFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(MongodbServiceFactory.class);
    /**
     * Workers started by scheduleLoggers; emptied by terminateProcesses.
     */
    private static List<MongodbTimedSender> startedThreads = new ArrayList<>();
    
	/**
	 * Crea un lista di MongodbTimedSender a partire dalla configurazione dei Servizi MongoDB.
	 * 
	 * @return Lista di MongodbTimedSender attivi
	 * @throws Exception Se ci sono problemi accedendo alla configurazione
	 */
    public static List<MongodbTimedSender> createMongodbServices() throws Exception {
        int licensedServices = 0;
        LOGGER.debug("Creo i Servizi Mongodb");

        List<MongodbTimedSender> servicesList = new LinkedList<>();           
        try{
        	// The licensed MongoDB service count caps how many configurations may become workers.
        	licensedServices = WebLoggerRegistry.get(LicenseInfo.class).getMongodbServicesCount();        		
        	if(licensedServices==0){
        		LOGGER.error("Servizio Mongodb non abilitato: Licenza non valida o non abilitata");
        		return servicesList;
        	}
        }catch(Exception e){
        	LOGGER.error("Servizio Mongodb non abilitato: Licenza non valida o non abilitata");
        	return servicesList;
        }
                
        // The log table is created only once a license is confirmed, before any worker is built.
        MongodbDAO.createMongodbLogsTableIfNotExists();
        
        ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();
    	
        ConfigurationManagerUtil.cleanAuthorizationSetIdsUnused(serviceConfigManager.getAuthorizationSetIdsList(ServiceType.MONGODB), ServiceType.MONGODB.name());
        
    	List<Integer> configIds = serviceConfigManager.getServicesIdsList(ServiceType.MONGODB);        
    	
    	for(Integer i : configIds){
		
    		ServiceConfiguration conf = serviceConfigManager.getConfiguration(i, ServiceType.MONGODB);
    		
    		// Each non-null configuration uses one slot in list order, enabled or not. Example:
    		// with 1 slot and ids 3 and 8, a disabled 3 consumes the slot and nothing is created,
    		// even if 8 is enabled.
    		if(conf != null && licensedServices>0){		
    			licensedServices--;
				
    			if(conf.isServiceEnabled()){			
    				servicesList.add(new MongodbTimedSender((MongodbServiceConfiguration)conf));				
    			}
    		}
    	}
        return servicesList;
    }
    
    /**
     * Configura i thread dei servizi MongoDB.
     * 
     * @param workerList
     */
    public static void scheduleLoggers(List<Runnable> workerList) {
    	boolean thereIsSomeServiceRunning = false;

        ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
        for (Runnable run : workerList) {        	
            // Entries of other types are ignored, so a list mixing worker kinds can be passed.
            if (run instanceof MongodbTimedSender) {
            	LOGGER.info("Starting Mongodb service with id "+((MongodbTimedSender) run).getServiceId());
            	Thread mongodbService = new Thread((MongodbTimedSender) run);
            	mongodbService.start();
            	LOGGER.info("Mongodb service with id "+((MongodbTimedSender) run).getServiceId()+" started");
            	startedThreads.add((MongodbTimedSender) run);
            	
            	// Any started worker triggers the checker; no per-service streaming setting is
            	// consulted here.
            	thereIsSomeServiceRunning = true;
            }     
        }		  
        
        // At most one checker per call: first run after 60 seconds, then 180 seconds between the
        // end of one run and the start of the next.
        if (thereIsSomeServiceRunning) {
        	// Avvia il controllatore dello spazio occupato dal database MongoDB locale 
            scheduler.scheduleWithFixedDelay(new MongodbOnDbOccupiedSpaceChecker(), 60, 3 * 60, TimeUnit.SECONDS);
        }
    }
    
    /**
     * Termina forzatamente i thread creati
     */
    public static void terminateProcesses() {
    	
        // Removing through the iterator empties the list as each worker is disposed, so a repeated
        // call does nothing.
        for (Iterator<MongodbTimedSender> it = startedThreads.iterator(); it.hasNext();) {
        	
            MongodbTimedSender timedSender = it.next();
            LOGGER.info("Terminating Mongodb service with id " + timedSender.getServiceId());
            timedSender.dispose();
            LOGGER.info("Mongodb service with id " + timedSender.getServiceId() + " terminated");
            it.remove();
        }        
    }
}

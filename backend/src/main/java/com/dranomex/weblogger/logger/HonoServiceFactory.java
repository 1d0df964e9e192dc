/*
 * Turns the stored Hono service configurations into HonoTimedSender workers, starts each on its
 * own thread, and stops them on demand. createHonoServices checks the license, prepares the log
 * table and builds the workers. scheduleLoggers starts them, records them in startedThreads, and
 * adds a periodic disk-space checker when any started service also persists to the database.
 * terminateProcesses disposes every recorded worker. Because startedThreads links the last two
 * calls, termination only reaches workers started through scheduleLoggers.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.ConfigurationManagerUtil;
import com.dranomex.weblogger.dao.HonoDAO;
import com.dranomex.weblogger.hono.HonoOnDbOccupiedSpaceChecker;
import com.dranomex.weblogger.hono.HonoTimedSender;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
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

public abstract class HonoServiceFactory {

    private static final Logger logger = LoggerFactory.getLogger(HonoServiceFactory.class);
    /**
     * Workers started by scheduleLoggers; emptied by terminateProcesses.
     */
    private static List<HonoTimedSender> startedThreads = new ArrayList<>();
    
	/**
	 * Crea un lista di HonoTimedSender a partire dalla configurazione dei Servizi Hono.
	 * 
	 * @return Lista di HonoTimedSender attivi
	 * @throws Exception Se ci sono problemi accedendo alla configurazione
	 */
    public static List<HonoTimedSender> createHonoServices() throws Exception {
        int licensedServices = 0;		    	
        logger.debug("Creo i Servizi Hono");

        List<HonoTimedSender> servicesList = new LinkedList<>();           
        try{
        	// Hono and Honoleo counts add up to one shared pool of service slots.
        	licensedServices = WebLoggerRegistry.get(LicenseInfo.class).getHonoServicesCount() + WebLoggerRegistry.get(LicenseInfo.class).getHonoleoServicesCount();        		
        	if(licensedServices==0){
        		logger.error("Servizio Hono non abilitato: Licenza non valida o non abilitata");
        		return servicesList;
        	}
        }catch(Exception e){
        	logger.error("Exception Hono non abilitato: Licenza non valida o non abilitata "+e);
        	return servicesList;
        }
                
        // The log table is created only once a license is confirmed, before any worker exists.
        HonoDAO.createHonoLogsTableIfNotExists();
        
        ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();
    	
        ConfigurationManagerUtil.cleanAuthorizationSetIdsUnused(serviceConfigManager.getAuthorizationSetIdsList(ServiceType.HONO), ServiceType.HONO.name());
        
    	List<Integer> configIds = serviceConfigManager.getServicesIdsList(ServiceType.HONO);        
    	
    	for(Integer i : configIds){
		
    		ServiceConfiguration conf = serviceConfigManager.getConfiguration(i, ServiceType.HONO);
    		
    		// Each non-null configuration uses one licensed slot in list order, whether or not it
    		// is enabled. Example: with 2 slots and ids 5, 7, 9, ids 5 and 7 take the slots. If 7
    		// is disabled it creates nothing but still counts, and 9 is never created.
    		if(conf != null && licensedServices>0){		
    			licensedServices--;
				
    			if(conf.isServiceEnabled()){			
    				servicesList.add(new HonoTimedSender((HonoServiceConfiguration)conf));				
    			}
    		}
    	}
        return servicesList;
    }
    
    /**
     * Configura i thread dei servizi Hono.
     * 
     * @param workerList
     */
    public static void scheduleLoggers(List<Runnable> workerList) {
    	boolean thereIsSomeServiceRunningWithDBPersistence = false;

    	ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();

        ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
        for (Runnable run : workerList) {        	
            // Entries of other types are ignored, so a list mixing worker kinds can be passed.
            if (run instanceof HonoTimedSender) {
            	logger.info("Starting Hono service with id "+((HonoTimedSender) run).getServiceId());
            	Thread honoService = new Thread((HonoTimedSender) run);
            	honoService.start();
            	
            	// The persistence check runs after the thread has started. Any error reading the
            	// configuration is swallowed, and that service simply does not count towards
            	// starting the checker.
            	try {
					ServiceConfiguration conf = serviceConfigManager.getConfiguration(((HonoTimedSender) run).getServiceId(), ServiceType.HONO);
					if (conf != null && !((HonoServiceConfiguration) conf).isOnlyStreaming())
						thereIsSomeServiceRunningWithDBPersistence = true;
				}catch (Exception e) {}
            	
            	logger.info("Hono service with id "+((HonoTimedSender) run).getServiceId()+" started");
            	startedThreads.add((HonoTimedSender) run);
            }        
        }		  
        
        // At most one checker per call is scheduled. Its first run is after 60 seconds, and it
        // then waits 180 seconds between the end of one run and the start of the next.
        if (thereIsSomeServiceRunningWithDBPersistence) {
        	// Avvia il controllatore dello spazio occupato dal database Hono locale 
            logger.info("Hono starting occupied disk space checker");
            scheduler.scheduleWithFixedDelay(new HonoOnDbOccupiedSpaceChecker(), 60, 3 * 60, TimeUnit.SECONDS);
        }
    }
    
    /**
     * Termina forzatamente i thread creati
     */
    public static void terminateProcesses() {
        // Removing through the iterator empties the list as each worker is disposed, so a second
        // call does nothing.
        for (Iterator<HonoTimedSender> it = startedThreads.iterator(); it.hasNext();) {
            HonoTimedSender timedSender = it.next();
            logger.info("Terminating Hono service with id " + timedSender.getServiceId());
            timedSender.dispose();
            logger.info("Hono service with id " + timedSender.getServiceId() + " terminated");
            it.remove();
        }        
    }
}

/*
 * Turns the stored MQTT service configurations into MqttTimedSender workers, starts each on its
 * own thread, and stops them on demand. createMqttServices checks the license, prepares the log
 * table and builds the workers. scheduleLoggers starts them, records them in startedThreads, and
 * adds a periodic disk-space checker when any started service does not stream only and so also
 * persists to the database. terminateProcesses disposes every recorded worker. Termination reaches
 * only workers that scheduleLoggers recorded, so the calls are expected in that order.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.ConfigurationManagerUtil;
import com.dranomex.weblogger.dao.MqttDAO;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.mqtt.MqttOnDbOccupiedSpaceChecker;
import com.dranomex.weblogger.mqtt.MqttTimedSender;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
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

/**
 * Questa classe gestisce i servizi Mqtt.
 */
public abstract class MqttServiceFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(MqttServiceFactory.class);
    
    /**
     * Workers started by scheduleLoggers; emptied by terminateProcesses.
     */
    private static List<MqttTimedSender> startedThreads = new ArrayList<>();
    
	/**
	 * Crea un lista di MqttTimedSender a partire dalla configurazione dei Servizi Mqtt.
	 * 
	 * @return Lista di MqttTimedSender attivi
	 * @throws Exception Se ci sono problemi accedendo alla configurazione
	 */
    public static List<MqttTimedSender> createMqttServices() throws Exception {
        int licensedServices = 0;
        LOGGER.debug("Creo i Servizi Mqtt");

        List<MqttTimedSender> servicesList = new LinkedList<>();           
        try{
        	// The licensed broker count caps how many MQTT configurations may become workers.
        	licensedServices = WebLoggerRegistry.get(LicenseInfo.class).getMqttBrokersCount();        		
        	if(licensedServices==0){
        		LOGGER.error("Servizio Mqtt non abilitato: Licenza non valida o non abilitata");
        		return servicesList;
        	}
        }catch(Exception e){
        	LOGGER.error("Exception Servizio Mqtt non abilitato: Licenza non valida o non abilitata "+e);
        	return servicesList;
        }
                
        // The log table is created only once a license is confirmed, before any worker exists.
        MqttDAO.createMqttLogsTableIfNotExists();
        
        ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();
    	
        ConfigurationManagerUtil.cleanAuthorizationSetIdsUnused(serviceConfigManager.getAuthorizationSetIdsList(ServiceType.MQTT), ServiceType.MQTT.name());
        
    	List<Integer> configIds = serviceConfigManager.getServicesIdsList(ServiceType.MQTT);        
    	
    	for(Integer i : configIds){
		
    		ServiceConfiguration conf = serviceConfigManager.getConfiguration(i, ServiceType.MQTT);
    		
    		// Each non-null configuration uses one licensed slot in list order, whether or not it
    		// is enabled. Example: with 2 slots and ids 1, 4, 6, ids 1 and 4 take the slots, and 6
    		// is skipped even if enabled.
    		if(conf != null && licensedServices>0){		
    			licensedServices--;
				
    			if(conf.isServiceEnabled()){			
    				servicesList.add(new MqttTimedSender((MqttServiceConfiguration)conf));				
    			}
    		}
    	}
        return servicesList;
    }
    
    /**
     * Configura i thread dei servizi Mqtt.
     * 
     * @param workerList
     */
    public static void scheduleLoggers(List<Runnable> workerList) {
    	boolean thereIsSomeServiceRunningWithDBPersistence = false;
    	
    	ServiceConfigurationManager serviceConfigManager = new ServiceConfigurationManager();
    	
        ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
        for (Runnable run : workerList) {        	
            // Entries of other types are ignored, so a list mixing worker kinds can be passed.
            if (run instanceof MqttTimedSender) {
            	LOGGER.info("Starting mqtt service with id "+((MqttTimedSender) run).getServiceId());
            	Thread mqttService = new Thread((MqttTimedSender) run);
            	mqttService.start();
            	
            	// The configuration is re-read after the thread has started to see whether this
            	// service persists data. Any error is swallowed, and that service then does not
            	// count towards starting the checker.
            	try {
					ServiceConfiguration conf = serviceConfigManager.getConfiguration(((MqttTimedSender) run).getServiceId(), ServiceType.MQTT);
					if (conf != null && !((MqttServiceConfiguration) conf).isOnlyStreaming())
						thereIsSomeServiceRunningWithDBPersistence = true;
				}catch (Exception e) {}
            	
            	LOGGER.info("Mqtt service with id "+((MqttTimedSender) run).getServiceId()+" started");
            	startedThreads.add((MqttTimedSender) run);
            }        
        }		  
        
        // At most one checker per call is scheduled. It first runs after 60 seconds and then waits
        // 180 seconds between the end of one run and the start of the next.
        if (thereIsSomeServiceRunningWithDBPersistence) {
        	// Avvia il controllatore dello spazio occupato dal database Mqtt locale 
            LOGGER.info("Mqtt starting occupied disk space checker");
            scheduler.scheduleWithFixedDelay(new MqttOnDbOccupiedSpaceChecker(), 60, 3 * 60, TimeUnit.SECONDS);
        }
    }
    
    /**
     * Termina forzatamente i thread creati
     */
    public static void terminateProcesses() {
        // Removing through the iterator empties the list as each worker is disposed, so a second
        // call does nothing.
        for (Iterator<MqttTimedSender> it = startedThreads.iterator(); it.hasNext();) {
            MqttTimedSender timedSender = it.next();
            LOGGER.info("Terminating mqtt service with id " + timedSender.getServiceId());
            timedSender.dispose();
            LOGGER.info("Mqtt service with id " + timedSender.getServiceId() + " terminated");
            it.remove();
        }        
    }
}

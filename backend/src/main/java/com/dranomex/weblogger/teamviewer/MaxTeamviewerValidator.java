/*
 * Checks TeamViewer service counts against the license. validate compares a count supplied by the
 * caller with the license's TeamViewer limit. The two counters work out a count in different ways:
 * one from keys in weblogger.properties, the other from enabled service configurations. Each of
 * the three methods catches any exception and falls back to a default, false or zero, instead of
 * throwing.
 */
package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.license4j.LicenseText;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaxTeamviewerValidator {
	private static final Logger logger = LoggerFactory.getLogger(MaxTeamviewerValidator.class);
	
	
	private static final String TEAMVIEWER_SERVICE_ID = "teamviewer_service_id_";
	/**
	 * Valida il numero di servizi teamviewer configurati
	 * @param license
	 * @param configNum
	 * @return true se il numero di servizi configurati e' inferiore al massimo da licenza
	 */
	public static boolean validate(LicenseText license, int configNum) {
		try {
			int alreadyConfiguratedServices = configNum;
			logger.debug("Numero brokers TEAMVIEWER configurati: {}",alreadyConfiguratedServices);
			boolean passed = true;
			// A missing feature leaves passed true, so no limit applies. With a limit of "3",
			// configNum 2 passes and 3 fails, because the test is strictly less than. A
			// non-numeric limit makes parseInt throw, and the catch returns false.
			String maxConfigurableServices = license.getCustomSignedFeature(LicensePropertiesEnum.TEAMVIEWER_COUNT.getLicenseDataPropertyName());
			if(maxConfigurableServices!=null){
				logger.debug("Validazione numero massimo servizi teamviewer configurati");
				int max = Integer.parseInt(maxConfigurableServices);
				logger.debug("Numero massimo di servizi TEAMVIEWER configurabili da licenza: {}",max);
				passed = (alreadyConfiguratedServices < max);
			}
			if(passed){
				logger.debug("Validazione OK");
			}else{
				logger.error("Fallita la validazione del numero massimo di servizi TEAMVIEWER configurabili in licenza");
			}
			return passed;
		} catch (Exception ex) {
			logger.error("Errore durante il test del numero massimo broker TEAMVIEWER configurabili", ex);
			return false;
		}
	}
	/**
	 * Ritorna il numero di servizi teamviewer configurati
	 */
	public static int getTotalConfiguredServices(){
		int alreadyConfiguratedServices = 0;
		try{
			PropertiesConfiguration propConfig =
		        		WebLoggerRegistry.get( WebLoggerConfig.class ).getConfig( "weblogger.properties" );
		        if ( null != propConfig ){  
		           //Troviamo il numero totale dei servizi configurati
		        	Iterator<String> it =  propConfig.getKeys();
		        	while(it.hasNext()){
		        		// Counts every key that contains the prefix anywhere, so
		        		// "teamviewer_service_id_1" and "teamviewer_service_id_2" give 2. A
		        		// missing configuration leaves the count at 0.
		        		if(it.next().contains(TEAMVIEWER_SERVICE_ID)){
		        			alreadyConfiguratedServices ++;
		        		}
		        	}
		        }
		  }catch(Exception e){
			  logger.error("Impossibile ottenere il numero di servizi gia configurati");
		  }
		  return alreadyConfiguratedServices;
	}
	
	public static int getActiveServices(){
		int activeServices = 0;
		try {
			ServiceConfigurationManager manager = new ServiceConfigurationManager();
			List<Integer> teamviewerServices = manager.getServicesIdsList(ServiceType.TEAMVIEWER);
			// Unlike the key count above, this counts only configurations that exist and are
			// enabled. If an exception is thrown part way, the count reached so far is returned.
			for(Integer serviceId : teamviewerServices){
				TeamviewerServiceConfiguration conf = (TeamviewerServiceConfiguration)manager.getConfiguration(serviceId, ServiceType.TEAMVIEWER);
				if(conf != null && conf.isServiceEnabled()){
					activeServices++;
				}
			}
		} catch (Exception e) {
			logger.error("Impossibile ottenere il numero di servizi gia configurati");
		}
		return activeServices;
	}
	
	
	
}

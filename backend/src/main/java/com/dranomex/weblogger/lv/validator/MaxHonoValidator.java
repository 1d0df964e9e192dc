/*
 * Checks whether the license leaves room for one more HONO broker configuration. validate reads
 * two features in turn, honoServicesCount and then honoleoServicesCount, and compares the count
 * supplied by the caller with each. The helpers supply that count from the HONO entries of the
 * ServiceConfigurationManager in WebLoggerRegistry: getTotalConfiguredServices counts all of them,
 * and getActiveServices counts only the enabled ones.
 */
package com.dranomex.weblogger.lv.validator;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.license4j.LicenseText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaxHonoValidator {

	private static final Logger logger = LoggerFactory.getLogger(MaxHonoValidator.class);
	
	public static boolean validate(LicenseText license, int configNum) {

		boolean passed;
		
		try {
			
			int alreadyConfiguratedServices = configNum;
			
			logger.debug("Numero brokers HONO configurati: {}",alreadyConfiguratedServices);
			
			passed = true;
			
			
			//valida con licenza normale
			String maxConfigurableBrokers = license.getCustomSignedFeature(LicensePropertiesEnum.HONO_SERVICES_COUNT.getLicenseDataPropertyName());
			
			boolean maxLimitReached = false;
			if(maxConfigurableBrokers != null) {
				
				logger.debug("Validazione numero massimo porte seriali configurate");
				
				int maxBrokersHono = Integer.parseInt(maxConfigurableBrokers);
				
				logger.debug("Numero massimo di brokers HONO configurabili da licenza: {}", maxBrokersHono);
				
				// Uses >=, so with a limit of 2 and two brokers already configured no further
				// broker may be added.
				maxLimitReached = (alreadyConfiguratedServices >= maxBrokersHono);
				
			}
			
			passed = !maxLimitReached;
			
			
			//valida con licenza leo
			maxConfigurableBrokers = license.getCustomSignedFeature(LicensePropertiesEnum.HONO_LEO_SERVICES_COUNT.getLicenseDataPropertyName());
			// When the leo feature is present, its result replaces the first one. For example,
			// with honoServicesCount 1, honoleoServicesCount 5 and two brokers, the first check
			// fails but this one sets passed to true. When the feature is absent, maxLimitReached
			// keeps the value from the first check.
			if(maxConfigurableBrokers != null) {
				
				logger.debug("Validazione numero massimo porte seriali configurate");
				
				int maxBrokersHono = Integer.parseInt(maxConfigurableBrokers);
				
				logger.debug("Numero massimo di brokers HONO configurabili da licenza: {}", maxBrokersHono);
				
				maxLimitReached = (alreadyConfiguratedServices >= maxBrokersHono);
				
			}
			passed = !maxLimitReached;
			
			
			
		if(passed) {
				logger.debug("Validazione OK");	
			} else {
				logger.error("Fallita la validazione del numero massimo di broker HONO configurabili in licenza");
			}
			
		} catch(Exception ex) {
			// A value that is not a number in either feature ends here, and validate returns
			// false.
			logger.error("Errore durante il test del numero massimo broker HONO configurabili",ex);
			passed = false;
		}
		
		return passed;
		
	}  
	
	/**
	 * Counts every HONO configuration, whether enabled or not.
	 */
	public static int getTotalConfiguredServices() {
		
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		return manager.getAllConfigByType(ServiceType.HONO).size();
		
	}
	
	/**
	 * Counts only the HONO configurations whose service is enabled.
	 */
	public static int getActiveServices() {
		
		int count = 0;
		
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		for(ServiceConfiguration config : manager.getAllConfigByType(ServiceType.HONO)) {
			
			if(config.isServiceEnabled()) {
				count++;
			}
			
		}
		
		return count;
		
	}
	
}

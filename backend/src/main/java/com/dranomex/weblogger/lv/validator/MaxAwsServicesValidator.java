/*
 * Checks whether the license leaves room for one more AWS service configuration. validate takes
 * the current count from its caller, and the two helpers can supply it. Both helpers read the AWS
 * entries of the ServiceConfigurationManager held in WebLoggerRegistry: getTotalConfiguredServices
 * counts all of them, and getActiveServices counts only the enabled ones.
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

public abstract class MaxAwsServicesValidator {

	private static final Logger logger = LoggerFactory.getLogger(MaxAwsServicesValidator.class);
	
	public static boolean validate(LicenseText license, int configNum) {

		boolean passed;
		
		try {
			
			int alreadyConfiguratedServices = configNum;
			
			logger.debug("Numero servici aws configurati: {}",alreadyConfiguratedServices);
			
			passed = true;
			
			String maxConfigurableAwsServices = license.getCustomSignedFeature(LicensePropertiesEnum.AWS_SERVICES_COUNT.getLicenseDataPropertyName());
			
			boolean maxLimitReached = false;
			// Without an awsServicesCount feature maxLimitReached stays false and validation
			// passes.
			if(maxConfigurableAwsServices != null) {
				
				logger.debug("Validazione numero massimo porte seriali configurate");
				
				int maxAws = Integer.parseInt(maxConfigurableAwsServices);
				
				logger.debug("Numero massimo di servizi AWS configurabili da licenza: {}", maxAws);
				
				// Uses >=, so the check asks whether one more may be added: with a limit of 3, a
				// count of 2 passes and a count of 3 fails.
				maxLimitReached = (alreadyConfiguratedServices >= maxAws);
				
			}
			
			passed = !maxLimitReached;

			if(passed) {
				logger.debug("Validazione OK");	
			} else {
				logger.error("Fallita la validazione del numero massimo di broker AWs configurabili in licenza");
			}
			
		} catch(Exception ex) {
			// A limit that is not a number lands here, and validate returns false.
			logger.error("Errore durante il test del numero massimo broker AWS configurabili",ex);
			passed = false;
		}
		
		return passed;
		
	} 
	
	/**
	 * Counts every AWS configuration, whether enabled or not.
	 */
	public static int getTotalConfiguredServices() {
		
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		return manager.getAllConfigByType(ServiceType.AWS).size();
		
	}
	
	/**
	 * Counts only the AWS configurations whose service is enabled.
	 */
	public static int getActiveServices() {
		
		int count = 0;
		
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		for(ServiceConfiguration config : manager.getAllConfigByType(ServiceType.AWS)) {
			
			if(config.isServiceEnabled()) {
				count++;
			}
			
		}
		
		return count;
		
	}
	
}

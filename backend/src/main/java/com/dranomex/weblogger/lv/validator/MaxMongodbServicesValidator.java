/*
 * Compares a number of MongoDB services against the limit signed into the license, and counts the
 * MongoDB configurations held by the registry's service configuration manager. validate does not
 * count anything itself and relies on the configNum it is given. getTotalConfiguredServices counts
 * every MongoDB entry. getActiveServices counts only the enabled ones. All members are static.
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

public abstract class MaxMongodbServicesValidator {
	
	private static final Logger logger = LoggerFactory.getLogger(MaxMongodbServicesValidator.class);

	/**
	 * Passes when no MongoDB limit is signed, or when configNum is less than the limit. With a
	 * limit of 1, a configNum of 0 passes and 1 fails.
	 */
	public static boolean validate(LicenseText license, int configNum) {
		try {
			int alreadyConfiguratedServices = configNum;
			logger.debug("Numero servizi mongodb configurati: {}", alreadyConfiguratedServices);

			boolean passed = true;

			// The feature is read as text. A null value means no limit is signed. A value that is
			// not an integer fails through the catch.
			String maxConfigurableServices = license.getCustomSignedFeature(LicensePropertiesEnum.MONGODB_SERVICES_COUNT.getLicenseDataPropertyName());
			if (maxConfigurableServices != null) {
				logger.debug("Validazione numero massimo porte seriali configurate");
				int maxMongodbServices = Integer.parseInt(maxConfigurableServices);
				logger.debug("Numero massimo di servizi Mongodb configurabili da licenza: {}", maxMongodbServices);
				// The comparison is strict, so reaching the limit is already a failure.
				passed = alreadyConfiguratedServices < maxMongodbServices;
			}

			if (passed) {
				logger.debug("Validazione OK");
			} else {
				logger.error("Fallita la validazione del numero massimo di servizi Mongodb configurabili in licenza");
			}

			return passed;
		} catch (Exception ex) {
			// An exception never reaches the caller; it is logged with its stack trace and the
			// check is reported as failed.
			logger.error("Errore durante il test del numero massimo servizi Mongodb configurabili", ex);
			return false;
		}
	}

	/**
	 * Recupera il numero di servizi Mongodb configurati nel sistema
	 */
	public static int getTotalConfiguredServices() {
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		// The size of the full MongoDB list, with enabled and disabled entries both included.
		return manager.getAllConfigByType(ServiceType.MONGODB).size();
	}

	/**
	 * Recupera il numero di servizi Mongodb attivi nel sistema
	 */
	public static int getActiveServices() {
		int count = 0;
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		for (ServiceConfiguration config : manager.getAllConfigByType(ServiceType.MONGODB)) {
			// Skips configurations whose isServiceEnabled is false; with no MongoDB entries the
			// result is 0.
			if (config.isServiceEnabled()) {
				count++;
			}
		}
		return count;
	}
}

/*
 * Checks a number of SQL services against the maximum signed into the license, and counts the SQL
 * configurations held by the registry's service configuration manager. The count to check comes in
 * as configNum. getTotalConfiguredServices and getActiveServices read the same list of SQL entries
 * and differ only in whether disabled entries count.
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

public abstract class MaxSqlServicesValidator {
	
	private static final Logger logger = LoggerFactory.getLogger(MaxSqlServicesValidator.class);

	/**
	 * Returns true when the license signs no SQL limit or when configNum is strictly smaller. With
	 * a limit of 2, a configNum of 1 passes and 2 fails.
	 */
	public static boolean validate(LicenseText license, int configNum) {
		try {
			int alreadyConfiguratedServices = configNum;
			logger.debug("Numero servizi sql configurati: {}", alreadyConfiguratedServices);

			// Stays true if the license has no SQL feature, so no limit means no restriction.
			boolean passed = true;

			String maxConfigurableServices = license.getCustomSignedFeature(LicensePropertiesEnum.SQL_SERVICES_COUNT.getLicenseDataPropertyName());
			if (maxConfigurableServices != null) {
				logger.debug("Validazione numero massimo porte seriali configurate");
				// If the feature is present but not an integer, parseInt throws and the result is
				// false.
				int maxSqlServices = Integer.parseInt(maxConfigurableServices);
				logger.debug("Numero massimo di servizi SQL configurabili da licenza: {}", maxSqlServices);
				passed = alreadyConfiguratedServices < maxSqlServices;
			}

			if (passed) {
				logger.debug("Validazione OK");
			} else {
				logger.error("Fallita la validazione del numero massimo di servizi SQL configurabili in licenza");
			}

			return passed;
		} catch (Exception ex) {
			// Every exception is swallowed here: it is logged, and false is returned so that a
			// failed check and a failed read look the same to the caller.
			logger.error("Errore durante il test del numero massimo servizi SQL configurabili", ex);
			return false;
		}
	}

	/**
	 * Recupera il numero di servizi SQL configurati nel sistema
	 */
	public static int getTotalConfiguredServices() {
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		// Counts every SQL configuration regardless of whether it is enabled.
		return manager.getAllConfigByType(ServiceType.SQL).size();
	}

	/**
	 * Recupera il numero di servizi SQL attivi nel sistema
	 */
	public static int getActiveServices() {
		int count = 0;
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		for (ServiceConfiguration config : manager.getAllConfigByType(ServiceType.SQL)) {
			// Counts only SQL entries with isServiceEnabled true; an empty list yields 0.
			if (config.isServiceEnabled()) {
				count++;
			}
		}
		return count;
	}
}

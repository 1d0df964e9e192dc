/*
 * Checks a count of IoT Hub services against a ceiling signed into the license, and counts the IoT
 * Hub entries held by the service configuration manager. The caller passes the count to validate.
 * The two counting methods read the same list from the manager kept in WebLoggerRegistry and can
 * supply that number. Every member is static, so the class is used without instances.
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

public abstract class MaxIotHubValidator {
	
	private static final Logger logger = LoggerFactory.getLogger(MaxIotHubValidator.class);

	/**
	 * Returns true when the license carries no IoT Hub limit, or when configNum is strictly below
	 * it. With a limit of 3, a configNum of 2 passes and 3 fails, so a count that equals the limit
	 * already fails.
	 */
	public static boolean validate(LicenseText license, int configNum) {
		try {
			int alreadyConfiguratedServices = configNum;
			logger.debug("Numero brokers iothub configurati: {}", alreadyConfiguratedServices);

			// Starts true so that a license without this feature leaves the check passing.
			boolean passed = true;

			String maxConfigurableBrokers = license.getCustomSignedFeature(LicensePropertiesEnum.IOTHUBS_COUNT.getLicenseDataPropertyName());
			if (maxConfigurableBrokers != null) {
				logger.debug("Validazione numero massimo account configurati");
				// A blank or non-numeric limit makes parseInt throw, and the catch below turns
				// that into false.
				int maxAccount = Integer.parseInt(maxConfigurableBrokers);
				logger.debug("Numero massimo di account IOTHUB configurabili da licenza: {}", maxAccount);
				passed = alreadyConfiguratedServices < maxAccount;
			}

			if (passed) {
				logger.debug("Validazione OK");
			} else {
				logger.error("Fallita la validazione del numero massimo di account IOTHUB configurabili in licenza");
			}

			return passed;
		} catch (Exception ex) {
			logger.error("Errore durante il test del numero massimo account IOTHUB configurabili", ex);
			return false;
		}
	}

	/**
	 * Recupera il numero di servizi IOTHUB configurati nel sistema
	 */
	public static int getTotalConfiguredServices() {
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		// Counts every IoT Hub configuration whether it is enabled or not; an empty list gives 0.
		return manager.getAllConfigByType(ServiceType.IOTHUB).size();
	}

	/**
	 * Recupera il numero di servizi IOTHUB attivi nel sistema
	 */
	public static int getActiveServices() {
		int count = 0;
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		for (ServiceConfiguration config : manager.getAllConfigByType(ServiceType.IOTHUB)) {
			// Only entries whose isServiceEnabled is true are counted, so disabled configurations
			// are left out.
			if (config.isServiceEnabled()) {
				count++;
			}
		}
		return count;
	}
}

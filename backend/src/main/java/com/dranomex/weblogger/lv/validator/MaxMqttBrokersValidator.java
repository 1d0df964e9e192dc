/*
 * Validates a count of MQTT brokers against the license ceiling and counts the MQTT configurations
 * known to the service configuration manager. The manager is looked up in WebLoggerRegistry on
 * every call, not cached. validate depends only on the license and on the count it receives, so
 * the caller chooses whether to pass the total count or the active count.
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

public abstract class MaxMqttBrokersValidator {
	
	private static final Logger logger = LoggerFactory.getLogger(MaxMqttBrokersValidator.class);

	/**
	 * True if the license has no MQTT broker limit or configNum is below it. For example, a limit
	 * of 5 accepts 4 and rejects 5 and 6.
	 */
	public static boolean validate(LicenseText license, int configNum) {
		try {
			int alreadyConfiguratedServices = configNum;
			logger.debug("Numero brokers MQTT configurati: {}", alreadyConfiguratedServices);

			// The default of true is kept when the feature is absent from the license.
			boolean passed = true;

			String maxConfigurableBrokers = license.getCustomSignedFeature(LicensePropertiesEnum.MQTT_BROKERS_COUNT.getLicenseDataPropertyName());
			if (maxConfigurableBrokers != null) {
				logger.debug("Validazione numero massimo porte seriali configurate");
				// A non-numeric limit throws here, and the catch makes the method return false.
				int maxBrokersMqtt = Integer.parseInt(maxConfigurableBrokers);
				logger.debug("Numero massimo di brokers MQTT configurabili da licenza: {}", maxBrokersMqtt);
				passed = alreadyConfiguratedServices < maxBrokersMqtt;
			}

			if (passed) {
				logger.debug("Validazione OK");
			} else {
				logger.error("Fallita la validazione del numero massimo di broker MQTT configurabili in licenza");
			}

			return passed;
		} catch (Exception ex) {
			// Errors such as a null license are logged and treated as a failed validation.
			logger.error("Errore durante il test del numero massimo broker MQTT configurabili", ex);
			return false;
		}
	}

	/**
	 * Recupera il numero di broker MQTT configurati nel sistema
	 */
	public static int getTotalConfiguredServices() {
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		// Counts all MQTT configurations, including disabled ones.
		return manager.getAllConfigByType(ServiceType.MQTT).size();
	}

	/**
	 * Recupera il numero di broker MQTT attivi nel sistema
	 */
	public static int getActiveServices() {
		int count = 0;
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		for (ServiceConfiguration config : manager.getAllConfigByType(ServiceType.MQTT)) {
			// Only enabled broker configurations add to the count.
			if (config.isServiceEnabled()) {
				count++;
			}
		}
		return count;
	}
}

/*
 * Enforces the license limit on Thingworx services and counts the Thingworx configurations kept by
 * the service configuration manager in WebLoggerRegistry. validate takes the number to check from
 * its caller, and the two counting methods give either all entries or only the enabled ones. No
 * state is held between calls apart from the static logger.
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

public abstract class MaxThingworxValidator {
	
	private static final Logger logger = LoggerFactory.getLogger(MaxThingworxValidator.class);

	/**
	 * Passes if no Thingworx limit is signed or if configNum is below the limit. With a limit of
	 * 4, a configNum of 3 passes and 4 fails, so equality counts as over the limit.
	 */
	public static boolean validate(LicenseText license, int configNum) {
		try {
			int alreadyConfiguratedServices = configNum;
			logger.debug("Numero servizi Thingworx configurati: {}", alreadyConfiguratedServices);

			// Defaults to passing; only a signed limit can make the check fail.
			boolean passed = true;

			String maxConfigurableServices = license.getCustomSignedFeature(LicensePropertiesEnum.THINGWORX_COUNT.getLicenseDataPropertyName());
			if (maxConfigurableServices != null) {
				logger.debug("Validazione numero massimo di servizi Thingworx configurate");
				// A limit that cannot be parsed throws, and the catch returns false.
				int maxThingworxServices = Integer.parseInt(maxConfigurableServices);
				logger.debug("Numero massimo di servizi Thingworx configurabili da licenza: {}", maxThingworxServices);
				passed = alreadyConfiguratedServices < maxThingworxServices;
			}

			if (passed) {
				logger.debug("Validazione OK");
			} else {
				logger.error("Fallita la validazione del numero massimo di servizi Thingworx configurabili in licenza");
			}

			return passed;
		} catch (Exception ex) {
			// A null license or any other exception ends in a logged error and a false result,
			// never a thrown exception.
			logger.error("Errore durante il test del numero massimo servizi Thingworx configurabili", ex);
			return false;
		}
	}

	/**
	 * Recupera il numero di servizi Thingworx configurati nel sistema
	 */
	public static int getTotalConfiguredServices() {
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		// Size of the whole Thingworx configuration list, disabled entries included.
		return manager.getAllConfigByType(ServiceType.THINGWORX).size();
	}

	/**
	 * Recupera il numero di servizi Thingworx attivi nel sistema
	 */
	public static int getActiveServices() {
		int count = 0;
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		for (ServiceConfiguration config : manager.getAllConfigByType(ServiceType.THINGWORX)) {
			// Disabled Thingworx entries are skipped, so only enabled ones are counted.
			if (config.isServiceEnabled()) {
				count++;
			}
		}
		return count;
	}
}

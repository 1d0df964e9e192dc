/*
 * Checks a count of Zendesk services against the license ceiling and counts the Zendesk
 * configurations in the registry's service configuration manager. The structure is the same as the
 * other service validators: validate compares the caller's configNum with the signed limit, and
 * the counting methods report all entries or only the enabled ones. The manager is fetched from
 * WebLoggerRegistry on each call.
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

public abstract class MaxZendeskServicesValidator {
	
	private static final Logger logger = LoggerFactory.getLogger(MaxZendeskServicesValidator.class);

	/**
	 * Passes when no Zendesk limit is signed or configNum is below it. For a limit of 2, configNum
	 * values of 0 and 1 pass and 2 fails.
	 */
	public static boolean validate(LicenseText license, int configNum) {
		try {
			int alreadyConfiguratedServices = configNum;
			logger.debug("Numero servici aws configurati: {}", alreadyConfiguratedServices);

			// Starts true, so a missing license feature never blocks.
			boolean passed = true;

			String maxConfigurableZendeskServices = license.getCustomSignedFeature(LicensePropertiesEnum.ZENDESK_SERVICES_COUNT.getLicenseDataPropertyName());
			if (maxConfigurableZendeskServices != null) {
				logger.debug("Validazione numero massimo porte seriali configurate");
				// A feature value that is not an integer throws, and the method then returns
				// false.
				int maxZendesk = Integer.parseInt(maxConfigurableZendeskServices);
				logger.debug("Numero massimo di servizi AWS configurabili da licenza: {}", maxZendesk);
				passed = alreadyConfiguratedServices < maxZendesk;
			}

			if (passed) {
				logger.debug("Validazione OK");
			} else {
				logger.error("Fallita la validazione del numero massimo di broker MQTT configurabili in licenza");
			}

			return passed;
		} catch (Exception ex) {
			// Exceptions are logged and mapped to false, so callers only ever see a boolean.
			logger.error("Errore durante il test del numero massimo broker MQTT configurabili", ex);
			return false;
		}
	}

	/**
	 * Recupera il numero di servizi Zendesk configurati nel sistema
	 */
	public static int getTotalConfiguredServices() {
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		// Counts every Zendesk configuration, with disabled ones included.
		return manager.getAllConfigByType(ServiceType.ZENDESK).size();
	}

	/**
	 * Recupera il numero di servizi Zendesk attivi nel sistema
	 */
	public static int getActiveServices() {
		int count = 0;
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		for (ServiceConfiguration config : manager.getAllConfigByType(ServiceType.ZENDESK)) {
			// Entries whose isServiceEnabled is false are skipped.
			if (config.isServiceEnabled()) {
				count++;
			}
		}
		return count;
	}
}

/*
 * Checks a count of Vodafone services against the limit signed into the license, and counts the
 * service configurations of type VODAFONE_INVENT held by the registry's service configuration
 * manager. validate receives the count to check as configNum. The two counting methods read the
 * same list and differ in whether disabled entries are included.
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

public abstract class MaxVodafoneValidator {
	
	private static final Logger logger = LoggerFactory.getLogger(MaxVodafoneValidator.class);

	/**
	 * True when the license has no Vodafone limit or when configNum is strictly less than it. With
	 * a limit of 1, only a configNum of 0 passes.
	 */
	public static boolean validate(LicenseText license, int configNum) {
		try {
			int alreadyConfiguratedServices = configNum;
			logger.debug("Numero servizio vodafone configurati: {}", alreadyConfiguratedServices);

			// Left true when the license lacks the feature, so the check passes without a limit.
			boolean passed = true;

			String maxConfigurableVodafone = license.getCustomSignedFeature(LicensePropertiesEnum.VODAFONE_COUNT.getLicenseDataPropertyName());
			if (maxConfigurableVodafone != null) {
				logger.debug("Validazione numero massimo porte seriali configurate");
				// parseInt throws on a non-integer value, and that exception leads to a false
				// result through the catch.
				int maxVodafone = Integer.parseInt(maxConfigurableVodafone);
				logger.debug("Numero massimo di servizi Vodafone configurabili da licenza: {}", maxVodafone);
				passed = alreadyConfiguratedServices < maxVodafone;
			}

			if (passed) {
				logger.debug("Validazione OK");
			} else {
				logger.error("Fallita la validazione del numero massimo di servizi Vodafone configurabili in licenza");
			}

			return passed;
		} catch (Exception ex) {
			// Any exception, including one from a null license, is logged, and the check reports
			// false.
			logger.error("Errore durante il test del numero massimo di servizi Vodafone configurabili", ex);
			return false;
		}
	}

	/**
	 * Recupera il numero di servizi Vodafone configurati nel sistema
	 */
	public static int getTotalConfiguredServices() {
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		// Counts all VODAFONE_INVENT configurations whether enabled or not.
		return manager.getAllConfigByType(ServiceType.VODAFONE_INVENT).size();
	}

	/**
	 * Recupera il numero di servizi Vodafone attivi nel sistema
	 */
	public static int getActiveServices() {
		int count = 0;
		ServiceConfigurationManager manager = WebLoggerRegistry.get(ServiceConfigurationManager.class);
		for (ServiceConfiguration config : manager.getAllConfigByType(ServiceType.VODAFONE_INVENT)) {
			// Only configurations with isServiceEnabled true are counted; an empty list gives 0.
			if (config.isServiceEnabled()) {
				count++;
			}
		}
		return count;
	}
}

/*
 * Checks a signed license against the user's settings. When the license carries the modbus gateway
 * feature, the gateway may be enabled in weblogger.properties only if the license value parses as
 * true. A license without that feature always passes. Any exception while reading the license or
 * the configuration is logged and yields false.
 */
package com.dranomex.weblogger.lv.validator;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.license4j.LicenseText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ModbusGWValidator {

	private static final Logger logger = LoggerFactory.getLogger(ModbusGWValidator.class);

	/**
	 * Ritorna true se l'abilitazione del modbus gateway configurata
	 * dall'utente è consentita dalla licenza.
	 * 
	 * @param license
	 * @return
	 */
	public static boolean validate(LicenseText license) {
		try
		{
			boolean passed = true;
			String modbusGWFeature = license.getCustomSignedFeature(LicensePropertiesEnum.MODBUS_GATEWAY.getLicenseDataPropertyName());
			if (modbusGWFeature != null)
			{
				// verifica presenza modbus gateway
				logger.info("Validazione presenza modbus gateway");
				// Boolean.parseBoolean gives true only for "true" in any case, so any other value
				// counts as not granted.
				boolean modbusGWEnabledByLicense = Boolean.parseBoolean(modbusGWFeature);
				logger.debug("Modbus gateway in licenza: {}", modbusGWEnabledByLicense);
				// A missing key reads as false. The result is then !user | license, so only a user
				// value of true with a license value of false fails.
				boolean modbusGWEnabledByUser = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getBoolean("modbusGW.enabled",false);
				logger.debug("Modbus gateway configurato dall'utente: {}", modbusGWEnabledByUser);
				// E' vietato abilitare la feature se non concessa dalla licenza
				passed =  !modbusGWEnabledByUser | modbusGWEnabledByLicense;
			}
			if (passed)
				logger.debug("Validazione OK");
			else
				logger.error("Fallita la validazione del'abilitazione Modbus gateway in licenza");
			return passed;
		}
		catch (Exception e)
		{
			logger.error("Errore durante il test della presenza del modbus gateway", e);
			return false;
		}
	}
	
}

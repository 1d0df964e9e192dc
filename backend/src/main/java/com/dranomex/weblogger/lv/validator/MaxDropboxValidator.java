/*
 * Reads Dropbox backup settings from weblogger.properties and checks the dropboxServicesCount
 * license feature. validate parses the limit and reads the remoteBackup.dbx.enabled flag, which
 * defaults to false. Its result depends only on whether those steps throw: a missing feature or a
 * successful read passes, while a limit that is not a number or a failed configuration read fails.
 * getTotalConfiguredServices and getActiveServices scan every key of the same properties file and
 * count the keys that contain the flag name. The second counts a key only when its value is true.
 */
package com.dranomex.weblogger.lv.validator;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.license4j.LicenseText;

import java.util.Iterator;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaxDropboxValidator {

	private static final Logger logger = LoggerFactory.getLogger(MaxDropboxValidator.class);
	
	/**
	 * The counting methods match this text as a substring, so any key that contains it is counted,
	 * not only this exact key.
	 */
	private static final String DROPBOX_SERVICE_ID = "remoteBackup.dbx.enabled";
	
	public static boolean validate(LicenseText license) {

		boolean passed;
		
		try {
			
			passed = true;
			
			String dropboxMaxCount = license.getCustomSignedFeature(LicensePropertiesEnum.DROPBOX_SERVICES_COUNT.getLicenseDataPropertyName());
			
			if(dropboxMaxCount != null) {
				
				logger.info("Validazione presenza dropbox service");
				
				int droboxEnabledByLicense = Integer.parseInt(dropboxMaxCount);
				
				logger.debug("Dropbox services in licenza: {}", droboxEnabledByLicense);
				
				boolean dropboxEnabledByUser = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getBoolean(DROPBOX_SERVICE_ID,false);
				
				logger.debug("Dropbox services configurato dall'utente: {}",dropboxEnabledByUser);
				
				// Set after both reads succeed; neither the parsed count nor the user flag takes
				// part in the outcome.
				passed = true;
				
			}

			if(passed) {
				logger.debug("Validazione OK");	
			} else {
				logger.error("Fallita la validazione del'abilitazione Dropbox services in licenza");
			}
			
		} catch(Exception ex) {
			logger.error("Errore durante il test della presenza del Dropbox services",ex);
			passed = false;
		}
		
		return passed;
		
	}
	
	public static int getTotalConfiguredServices() {
		
		int alreadyConfiguratedServices = 0;
		
		try {
		
			PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
			
			// When the configuration is null the scan is skipped and the count stays 0.
			if(propConfig != null) {
				
				Iterator<String> it = propConfig.getKeys();
				
				String prop;
				
				while(it.hasNext()) {
					
					prop = it.next();
					
					if(prop.contains(DROPBOX_SERVICE_ID)) {
						alreadyConfiguratedServices++;
					}
					
				}
				
			}
		
		} catch(Exception e) {
			// The error is logged and the count reached so far is returned, so a failure partway
			// through the scan gives a partial number.
			logger.error("Impossibile ottenere il numero di servizi gia configurati");
		}
		
		return alreadyConfiguratedServices;
		
	}
	
	public static int getActiveServices() {
		
		int activeServices = 0;
		
		try {
		
			PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
			
			if(propConfig != null) {
				
				Iterator<String> it = propConfig.getKeys();
				
				String prop;
				
				while(it.hasNext()) {
					
					prop = it.next();
					
					// getBoolean throws when a matching key holds text that is not a boolean; the
					// catch then returns the count reached so far.
					if(prop.contains(DROPBOX_SERVICE_ID) && propConfig.getBoolean(prop)) {
						activeServices++;
					}
					
				}
				
			}
		
		} catch(Exception e) {
			logger.error("Impossibile ottenere il numero di servizi gia configurati");
		}
		
		return activeServices;
		
	}
	
}

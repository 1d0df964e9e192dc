/*
 * Handles the OneDrive entry in the license checks, reading the weblogger.properties configuration
 * through the registry instead of the service configuration manager. validate reads the licensed
 * OneDrive count and whether an access token property is set, and logs both. It returns true
 * unless one of those reads throws. The two counting methods scan the property keys and count the
 * keys that contain the token key.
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

public abstract class MaxOnedriveValidator {

    private static final Logger logger = LoggerFactory.getLogger(MaxOnedriveValidator.class);
	
	/**
	 * Matched as a substring of property keys, so any key that contains it, with a prefix or a
	 * suffix, is counted.
	 */
	private static final String ONEDRIVE_ACCESS_TOKEN = "msgraph.accessToken";

    /**
     * Takes no count, unlike the other validators. A present license feature must parse as an
     * integer, or the catch returns false. If getConfig returns null, the getString call throws,
     * and the result is also false.
     */
    public static boolean validate(LicenseText license) {
        try {
            boolean passed = true;

            String onedriveMaxCount = license.getCustomSignedFeature(LicensePropertiesEnum.ONEDRIVE_SERVICES_COUNT.getLicenseDataPropertyName());
            if(onedriveMaxCount != null) {
            	logger.info("Validazione presenza onedrive service");
                int onedriveEnabledByLicense = Integer.parseInt(onedriveMaxCount);
                logger.debug("onedrive services in licenza: {}", onedriveEnabledByLicense);

                // The null default lets the next line tell an unset token from a set one.
                String onedriveEnabledByUser = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString(ONEDRIVE_ACCESS_TOKEN, null);
                // only whether a token is present is logged, never the token itself
                logger.debug("onedrive services configurato dall'utente: {}", onedriveEnabledByUser != null);
                
                // passed is true here whatever the two values are, so only an exception in the
                // block above produces false.
                passed = true;
            }

            if(passed){
            	logger.debug("Validazione OK");
            }else{
            	logger.error("Fallita la validazione del'abilitazione onedrive services in licenza");
            }
            return passed;
        }
        catch (Exception ex){
            logger.error("Errore durante il test della presenza del onedrive services", ex);
            return false;
        }
    }

    /**
     * Recupera il numero di servizi Onedrive configurati nel sistema
     */
    public static int getTotalConfiguredServices() {
    	// Starts at 0 and is returned unchanged when the lookup fails, so a read error looks the
    	// same as having no OneDrive configured.
    	int alreadyConfiguratedServices = 0;
    	
    	try {
    		PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
    		// A null configuration is treated as having no services, not as an error.
    		if (propConfig != null) {
    			Iterator<String> it = propConfig.getKeys();
    			while(it.hasNext()) {
    				// Keys such as msgraph.accessToken and x.msgraph.accessToken both match and
    				// each adds one.
    				if (it.next().contains(ONEDRIVE_ACCESS_TOKEN)) {
    					alreadyConfiguratedServices++;
    				}
    			}
    		}
    	} catch (Exception e) {
    		logger.error("Impossibile ottenere il numero di servizi gia configurati");
    	}
        
        return alreadyConfiguratedServices;
    }

    /**
     * Recupera il numero di servizi Onedrive attivi nel sistema
     */
    public static int getActiveServices() {
    	// Uses the same key test as getTotalConfiguredServices and checks no enabled flag, so
    	// every stored token key counts as active.
    	int activeServices = 0;
    	
    	try {
    		PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
    		if (propConfig != null) {
    			Iterator<String> it = propConfig.getKeys();
    			while(it.hasNext()) {
    				String prop = it.next();
    				if (prop.contains(ONEDRIVE_ACCESS_TOKEN)) {
    					activeServices++;
    				}
    			}
    		}
    	} catch (Exception e) {
    		// The failure is logged without the exception, and the count gathered so far is
    		// returned.
    		logger.error("Impossibile ottenere il numero di servizi gia configurati");
    	}
        
        return activeServices;
    }
}

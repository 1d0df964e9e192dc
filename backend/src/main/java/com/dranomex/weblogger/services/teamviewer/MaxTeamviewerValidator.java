/*
 * Checks a TeamViewer service count against a limit read from the license. It also counts such
 * services in two ways: by matching keys in weblogger.properties, or by loading each TeamViewer
 * configuration and keeping the enabled ones. Each method catches its own exceptions, logs them
 * and falls back to false or to the count reached so far.
 */
package com.dranomex.weblogger.services.teamviewer;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.license4j.LicenseText;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaxTeamviewerValidator {
	private static final Logger logger = LoggerFactory.getLogger(MaxTeamviewerValidator.class);
	private static final String TEAMVIEWER_SERVICE_ID = "teamviewer_service_id_";
	
	/**
	 * Esegue la validazione del numero max di servizi di tipo teamviewer  configurabili.
	 * 
	 * @return true se la validazione ha avuto esito positivo, false altrimenti
	 */
	public static boolean validate(LicenseText license, int configNum) {
		try {
			int alreadyConfiguratedServices = configNum;
			logger.debug("Numero brokers TEAMVIEWER configurati: {}", alreadyConfiguratedServices);

			boolean passed = true;

			// A license without the TeamViewer count feature sets no limit, so validation passes.
			String maxConfigurableServices = license.getCustomSignedFeature(LicensePropertiesEnum.TEAMVIEWER_COUNT.getLicenseDataPropertyName());
			if (maxConfigurableServices != null) {
				logger.debug("Validazione numero massimo servizi teamviewer configurati");
				int max = Integer.parseInt(maxConfigurableServices);
				logger.debug("Numero massimo di servizi TEAMVIEWER configurabili da licenza: {}", max);
				// Strictly less than: with 2 services and a limit of 3 it passes, with 3 it fails,
				// so a new service fits only while the count given is below the limit.
				passed = (alreadyConfiguratedServices < max);
			}

			if (passed)
				logger.debug("Validazione OK");
			else
				logger.error("Fallita la validazione del numero massimo di servizi TEAMVIEWER configurabili in licenza");
			
			return passed;
		} catch (Exception ex) {
			logger.error("Errore durante il test del numero massimo broker TEAMVIEWER configurabili", ex);
			return false;
		}
	}

	
	public static int getTotalConfiguredServices () {
		
		int alreadyConfiguratedServices = 0;
		
		try {
			PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
			if (propConfig != null) 
			{
				Iterator<String> it =  propConfig.getKeys();
				while (it.hasNext())
				{
					String s = it.next();
					// Substring match, so any key containing the prefix anywhere counts, one per
					// matching key.
					if (s.contains(TEAMVIEWER_SERVICE_ID))
					{
						alreadyConfiguratedServices++;
					}
				}
			}
			
		}catch(Exception e)
		{
			logger.error("Impossibile ottenere il numero di servizi gia configurati");
		}
		
		return alreadyConfiguratedServices;
	}
	
	
	/**
	 * Restituisce il numero di servizi attivi.
	 */
	public static int getActiveServices() {
		int activeServices = 0;
		
		try {
			ServiceConfigurationManager manager = new ServiceConfigurationManager();
		
			// Loads each TeamViewer service's configuration; a missing or disabled one is not
			// counted, and an exception ends the loop keeping the count so far.
			List<Integer> teamviewerServices = manager.getServicesIdsList(ServiceType.TEAMVIEWER);
			for (Integer serviceId: teamviewerServices) {
				TeamviewerServiceConfiguration conf = (TeamviewerServiceConfiguration) manager.getConfiguration(serviceId, ServiceType.TEAMVIEWER);
				if (conf!=null && conf.isServiceEnabled())
					activeServices++;
			}
		}catch(Exception e)
		{
			logger.error("Impossibile ottenere il numero di servizi gia configurati");
		}
		
		return activeServices;
	}
}

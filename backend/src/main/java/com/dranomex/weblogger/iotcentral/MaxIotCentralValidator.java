/*
 * Counts IoT Central services in three ways for licence checks. validate compares a given count
 * against the licence limit, getTotalConfiguredServices counts configuration property keys, and
 * getActiveServices counts enabled stored configurations. Errors are logged rather than thrown.
 */
package com.dranomex.weblogger.iotcentral;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.license4j.LicenseText;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaxIotCentralValidator {
	
private static final Logger logger = LoggerFactory.getLogger(MaxIotCentralValidator.class);
	
	private static final String IOTCENTRAL_SERVICE_ID = "iotcentral_service_id_";

	/*
	 * Valida che il numero di servizi configurati (configNum) sia inferiore al massimo consentito dalla licenza
	 * 
	 */
	public static boolean validate(LicenseText license, int configNum) {
		boolean validated = false;
		try {
			int alreadyConfiguratedServices = configNum;
			logger.debug("Numero brokers IOTCENTRAL configurati: {}", alreadyConfiguratedServices);
			
			validated = true;

			String maxConfigurableServices = license.getCustomSignedFeature(LicensePropertiesEnum.IOTCENTRAL_COUNT.getLicenseDataPropertyName());
			// A licence without this feature imposes no limit, so validation passes. A value that
			// is not an integer falls to the catch, and validate returns false.
			if (maxConfigurableServices != null) {
				logger.debug("Validazione numero massimo servizi iotcentral configurati");
				int max = Integer.parseInt(maxConfigurableServices);
				logger.debug("Numero massimo di servizi IOTCENTRAL configurabili da licenza: {}", max);
				// The strict comparison means the count must leave room for one more service: with
				// max 3, a configNum of 2 passes and 3 fails.
				validated = (alreadyConfiguratedServices < max);
			}

			if (validated) {
				logger.debug("Validazione OK");
			} else {
				logger.error("Fallita la validazione del numero massimo di servizi IOTCENTRAL configurabili in licenza");
			}
		}
		catch (Exception ex) {
			logger.error("Errore durante il test del numero massimo broker IOTCENTRAL configurabili", ex);
			return false;
		}
		return validated;
	}
	
	public static int getTotalConfiguredServices() {
		int alreadyConfiguratedServices = 0;
		try {
			PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
			if(propConfig!=null){
				Iterator<String> it = propConfig.getKeys();
				while(it.hasNext()){
					// Any key containing the prefix anywhere counts once. A missing file gives 0,
					// and a failure midway returns the keys counted so far.
					if(it.next().contains(IOTCENTRAL_SERVICE_ID)) alreadyConfiguratedServices++;
				}
			}
		}catch(Exception ex){
			logger.error("Impossibile ottenere il numero di servizi gia configurati");
		}

		return alreadyConfiguratedServices;
	}
	
	public static int getActiveServices() {
		int activeServices = 0;
		try {
			ServiceConfigurationManager manager = new ServiceConfigurationManager();
			List<Integer> iotCentralServices = manager.getServicesIdsList(ServiceType.IOTCENTRAL);
			for(Integer serviceId : iotCentralServices) {
				IotCentralServiceConfiguration conf = (IotCentralServiceConfiguration) manager.getConfiguration(serviceId, ServiceType.IOTCENTRAL);
				// Null and disabled configurations are not counted, and unlike the factory, no
				// licence cap applies here; an error midway returns the count reached so far.
				if(conf!=null) {
					if(conf.isServiceEnabled()) {
						activeServices++;
					}
				}
			}
		}catch(Exception ex){
			logger.error("Impossibile ottenere il numero di servizi gia configurati");
		}
		return activeServices;
	}
}

package com.dranomex.weblogger.urbanaiot;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.serviceconfig.UrbanaIoTServiceConfiguration;
import com.license4j.LicenseText;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe di validazione del numero di servizi UrbanaIoT configurabili da licenza
 * 
 */
public abstract class MaxUrbanaIoTServicesValidator {

	private static final Logger logger = LoggerFactory.getLogger(MaxUrbanaIoTServicesValidator.class);
	private static final String URBANAIOT_SERVICE_ID = "urbanaiot_service_id_";
	private static final String URBANAIOT_ENABLED = "urbanaiot_enabled_";

	/**
	 * Valida la configurazione in base al numero di servizi AWS configurabili previsti da licenza
	 * 
	 * @param license licenza da cui leggere il numero massimo di servizi
	 * @param configNum numero di servizi gia configurati
	 * @return true se la validazione ha successo
	 */
	public static boolean validate(LicenseText license, int configNum) {
		// Returns true when fewer services are configured than the license allows, so one more may
		// be added. With a limit of 3, configNum 2 passes and 3 fails. If the license has no such
		// feature there is no limit and the result is true.
		try {
			int alreadyConfiguratedServices=configNum;
			logger.debug("Numero servici urbanaiot configurati: {}", alreadyConfiguratedServices);
			boolean passed = true;
			String maxConfigurableUrbanaIoTServices = license.getCustomSignedFeature(LicensePropertiesEnum.URBANAIOT_SERVICES_COUNT.getLicenseDataPropertyName());
			// A non-numeric limit or a null license throws, and the catch turns that into false.
			if (maxConfigurableUrbanaIoTServices != null) {
				logger.debug("Validazione numero massimo porte seriali configurate");
				// se presente, allora eseguo la validazione
				int maxServices = Integer.parseInt(maxConfigurableUrbanaIoTServices);
				logger.debug("Numero massimo di servizi AWS configurabili da licenza: {}", maxServices);
				// se il numero di servizi configurati e' inferiore al massimo consentito da licenza la validazione ha successo
				passed = (alreadyConfiguratedServices < maxServices);
			}
			// se, invece, non si e' verificato un errore ma la validazione ha fallito allora segnaliamo a video con un errore
			if (passed) {
				logger.debug("Validazione OK");
			} else {
				logger.error("Fallita la validazione del numero massimo di broker MQTT configurabili in licenza");
			}
			// se non si e' verificato un errore, ritorniamo il risultato della validazione
			return passed;
		} catch (Exception ex) {
			logger.error("Errore durante il test del numero massimo broker MQTT configurabili",ex);
			return false;
		}
	}
	
	/**
	 * Counts every entry in the registry's map. Returns 0 when the utility or its map is missing,
	 * or the count reached so far if an exception stops the loop.
	 */
	public static int getTotalConfiguredServices() {
		int alreadyConfiguratedServices = 0;
		try{
			UrbanaIoTUtility urbanaIoTUtility = WebLoggerRegistry.get(UrbanaIoTUtility.class);
			if (urbanaIoTUtility!=null && urbanaIoTUtility.getmap()!=null) {
				HashMap<UUID, UrbanaIoTServiceConfiguration> configurationmap = urbanaIoTUtility.getmap();
				Set<UUID> keys = configurationmap.keySet();
				for(UUID key: keys)
				{
					boolean isEnabled = configurationmap.get(key).isServiceEnabled();
						alreadyConfiguratedServices++;
				}		
			}
		}catch (Exception e){
			logger.error("Impossibile ottenere il numero di servizi gia configurati");
		}
		return alreadyConfiguratedServices;
	}
	
	/**
	 * Counts only entries whose service is enabled, with the same 0 fallback. A null configuration
	 * in the map ends the count early with the partial total.
	 */
	public static int getActiveServices() {
		int activeServices = 0;
		try{
			UrbanaIoTUtility urbanaIoTUtility = WebLoggerRegistry.get(UrbanaIoTUtility.class);
			if (urbanaIoTUtility!=null && urbanaIoTUtility.getmap()!=null) {
				HashMap<UUID, UrbanaIoTServiceConfiguration> configurationmap = urbanaIoTUtility.getmap();
				Set<UUID> keys = configurationmap.keySet();
				for(UUID key: keys)
				{
					boolean isEnabled = configurationmap.get(key).isServiceEnabled();
					if(isEnabled)
					{
						activeServices++;
					}
				}		
			}
		}catch (Exception e){
			logger.error("Impossibile ottenere il numero di servizi gia configurati");
		}
		return activeServices;
	}

}

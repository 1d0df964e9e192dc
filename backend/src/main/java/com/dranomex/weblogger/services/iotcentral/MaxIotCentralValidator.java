/*
 * Checks the number of IoT Central services against the license and counts such services in two
 * ways. validate compares a caller-supplied count with the license's IOTCENTRAL_COUNT feature.
 * getTotalConfiguredServices counts weblogger.properties keys that contain a fixed prefix, and
 * getActiveServices counts enabled service configurations. On an exception, validate returns false
 * and each counter returns the count it had reached.
 */
package com.dranomex.weblogger.services.iotcentral;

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

    /**
     * Matched as a substring, so every property key that contains it anywhere adds one to the
     * total.
     */
    private static final String IOTCENTRAL_SERVICE_ID = "iotcentral_service_id_";

    public static boolean validate(LicenseText license, int configNum) {
        try {

            int alreadyConfiguratedServices = configNum;


            logger.debug("Numero brokers IOTCENTRAL configurati: {}", alreadyConfiguratedServices);

            boolean passed = true;

            // vefica il numero di servizi IOTCENTRAL configurabili in licenza
            String maxConfigurableServices = license.getCustomSignedFeature(LicensePropertiesEnum.IOTCENTRAL_COUNT.getLicenseDataPropertyName());

            // A license without this feature sets no limit, and passed stays true for any count.
            if (maxConfigurableServices != null) {
                logger.debug("Validazione numero massimo servizi iotcentral configurati");

                // A non-numeric value throws here, and the catch turns that into a failed
                // validation.
                int max = Integer.parseInt(maxConfigurableServices);

                logger.debug("Numero massimo di servizi IOTCENTRAL configurabili da licenza: {}", max);

                // The comparison is strict: with max 3, a count of 2 passes and a count of 3
                // fails, so the check only passes while room for one more service remains.
                passed = alreadyConfiguratedServices < max;
            }


            if (passed) {
                logger.debug("Validazione OK");
            } else
                logger.error("Fallita la validazione del numero massimo di servizi IOTCENTRAL configurabili in licenza");

            return passed;


        } catch (Exception ex) {
            logger.error("Errore durante il test del numero massimo broker IOTCENTRAL configurabili", ex);
            return false;
        }
    }


    // ottiene il numero di servizi configurati controllando le chiavi del file weblogger.properties
    public static int getTotalConfiguredServices() {
        int alreadyConfiguratedServices = 0;

        try {
            PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
            // A missing properties file gives 0 rather than an error.
            if (propConfig != null) {
                Iterator<String> it = propConfig.getKeys();
                while (it.hasNext()) {
                    if (it.next().contains(IOTCENTRAL_SERVICE_ID)) {
                        alreadyConfiguratedServices++;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Impossibile ottenere il numero di servizi gia configurati");
        }

        return alreadyConfiguratedServices;
    }

    // ottiene il numero di servizi attivi controllando la configurazione di ogni servizio
    public static int getActiveServices() {
        int activeServices = 0;
        try {
            ServiceConfigurationManager manager = new ServiceConfigurationManager();
            List<Integer> iotCentralServices = manager.getServicesIdsList(ServiceType.IOTCENTRAL);

            for (Integer serviceId : iotCentralServices) {
                IotCentralServiceConfiguration conf = (IotCentralServiceConfiguration) manager.getConfiguration(serviceId, ServiceType.IOTCENTRAL);
                // A service with no configuration or a disabled one is skipped; each enabled one
                // adds one.
                if (conf != null && conf.isServiceEnabled())
                    activeServices++;
            }

        } catch (Exception e) {
            logger.error("Impossibile ottenere il numero di servizi gia configurati");
        }

        return activeServices;
    }
}

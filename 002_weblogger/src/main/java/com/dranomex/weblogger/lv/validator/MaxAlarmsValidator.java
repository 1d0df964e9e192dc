/*
 * Checks that the enabled alarms in the current configuration do not exceed the limit signed into
 * the license. validate reads the limit, and getTotalEnabledAlarms counts alarms on each port's
 * devices (skipping the port ValidatorUtils reports), enabled custom alarms and enabled virtual
 * variables whose alarm is enabled.
 */
package com.dranomex.weblogger.lv.validator;

import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.license4j.LicenseText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaxAlarmsValidator {

    private static final Logger logger = LoggerFactory.getLogger(MaxAlarmsValidator.class);

    /**
     * Verifica se il numero di allarmi abilitati corrisponde o meno al numero
     * permesso da licenza
     */
    public static boolean validate(LicenseText license, XcfgService xcfgService, XvarService xvarService,
            XvvarService xvvarService) {

        try {
            boolean passed = true;

            // Returns null when the license has no alarm limit, and then the check passes without
            // counting.
            String maxAlarmsFeature = license
                    .getCustomSignedFeature(LicensePropertiesEnum.ALARM_COUNT.getLicenseDataPropertyName());
            if (maxAlarmsFeature != null) {
                logger.debug("Validazione numero massimo allarmi abilitati");

                // The feature is text. A value that is not a number throws NumberFormatException,
                // which the catch below turns into a failed validation.
                int maxAlarms = Integer.parseInt(maxAlarmsFeature);
                logger.debug("Numero massimo di allarmi abilitati da licenza: {}", maxAlarms);

                int totalEnabledAlarms = getTotalEnabledAlarms(xcfgService, xvarService, xvvarService);
                logger.debug("Numero allarmi abilitati: {}", totalEnabledAlarms);

                // The limit is inclusive. With a limit of 50, 48 device alarms, 1 enabled custom
                // alarm and 2 enabled virtual alarms give 51, and validation fails.
                passed = totalEnabledAlarms <= maxAlarms;
            }

            if (passed) {
                logger.debug("Validazione OK");
            } else {
                logger.error("Fallita la validazione del numero massimo allarmi abilitati in licenza");
            }
            return passed;
        } catch (Exception ex) {
            logger.error("Errore durante il test del numero massimo allarmi abilitati", ex);
            // Any error while reading or counting makes the license check fail rather than pass.
            return false;
        }
    }

    /**
     * Calcola il numero di allarmi totali abilitati
     */
    public static int getTotalEnabledAlarms(XcfgService xcfgService, XvarService xvarService, XvvarService xvvarService) {
        int alarmCount = 0;
        // Null when no matching serial port exists, and then no port is skipped.
        Integer arduinoPortId = ValidatorUtils.getArduinoPortId(xcfgService);

        for (Port port : xcfgService.getPorts()) {
            // Ignora porta di Arduino
            if (arduinoPortId != null && port.getPortId() == arduinoPortId) {
                continue;
            }

            for (int deviceId : xcfgService.getPortDeviceIds(port.getPortId())) {
                // The true argument is passed to getDeviceAlarms, and the size of the list it
                // returns is added for each device on the port.
                alarmCount += xvarService.getDeviceAlarms(deviceId, true).size();
            }
        }

        for (Alarm alarm : xvarService.getCustomAlarms()) {
            if (alarm.isEnabled()) {
                alarmCount++;
            }
        }

        // Conta le variabili virtuali abilitate con allarme abilitato
        for (Xvvar virtualVar : xvvarService.getVirtualVars()) {
            // A virtual variable counts only when the variable and its alarm are both enabled; a
            // missing alarm is treated as not enabled.
            if (virtualVar.isEnabled() && virtualVar.getAlarm() != null && virtualVar.getAlarm().isEnabled()) {
                alarmCount++;
            }
        }

        return alarmCount;
    }
}

/*
 * Checks that the number of enabled alarms stays within the alarmCount feature of the license.
 * validate reads the limit, obtains the count from getTotalEnabledAlarms and compares the two. The
 * count adds device alarms from each port except the one ValidatorUtils reports for the Arduino,
 * then enabled custom alarms, then enabled alarms on enabled virtual variables. Any exception,
 * including a limit that is not a number, makes validate return false.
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
	
	public static boolean validate(LicenseText license, XcfgService xcfgService, XvarService xvarService, XvvarService xvvarService) {

		boolean passed;
		
		try {
			
			passed = true;
			
			String maxAlarmsFeature = license.getCustomSignedFeature(LicensePropertiesEnum.ALARM_COUNT.getLicenseDataPropertyName());
			
			// Without an alarmCount feature no limit applies, so passed stays true.
			if(maxAlarmsFeature != null) {
			
				logger.debug("Validazione numero massimo allarmi abilitati");
				
				int maxAlarms = Integer.parseInt(maxAlarmsFeature);
				
				logger.debug("Numero massimo di allarmi abilitati da licenza: {}", maxAlarms);
				
				int totalEnabledAlarms = getTotalEnabledAlarms(xcfgService, xvarService, xvvarService);
				
				logger.debug("Numero allarmi abilitati: {}", totalEnabledAlarms);
				
				// The limit is inclusive: with a limit of 10, ten enabled alarms pass and eleven
				// fail.
				passed = (totalEnabledAlarms <= maxAlarms);
				
			}

			if(passed) {
				logger.debug("Validazione OK");	
			} else {
				logger.error("Fallita la validazione del numero massimo allarmi abilitati in licenza");
			}
			
		} catch(Exception ex) {
			logger.error("Errore durante il test del numero massimo allarmi abilitati",ex);
			passed = false;
		}
		
		return passed;
		
	}
	
	public static int getTotalEnabledAlarms(XcfgService xcfgService, XvarService xvarService, XvvarService xvvarService) {
		
		int alarmCount = 0;
		
		Integer arduinoPortId = ValidatorUtils.getArduinoPortId(xcfgService);
		
		for(Port port : xcfgService.getPorts()) {
			
			// When no Arduino port id is found this test skips nothing, so every port is counted.
			if(arduinoPortId != null && port.getPortId() == arduinoPortId) {
				continue;
			}

			for(int deviceId : xcfgService.getPortDeviceIds(port.getPortId())) {
					
				//Allarmi standard
				alarmCount += xvarService.getDeviceAlarms(deviceId, true).size();
				
			}
			
		}
		
		//Allarmi custom
		for(Alarm alarm : xvarService.getCustomAlarms()) {
			// Custom alarms are counted apart from ports, so the Arduino exclusion does not reach
			// them.
			if(alarm.isEnabled()) {
				alarmCount++;
			}
		}
	
		//Allarmi Virtual Vars
		for(Xvvar virtualVar : xvvarService.getVirtualVars()) {
			if(!virtualVar.isEnabled()) {
				continue;
			}
			
			// Counted only when the variable is enabled, has an alarm, and that alarm is itself
			// enabled.
			if(virtualVar.getAlarm() != null && virtualVar.getAlarm().isEnabled()) {
				alarmCount++;
			}
		}
		
		
		return alarmCount;
		
	}
	
	
	
}

/*
 * Checks that the devices configured on ports stay within the deviceCount license feature.
 * calculateTotalConnectedDevices sums the device ids of each port from XcfgService, skipping the
 * port ValidatorUtils reports for the Arduino. validate compares that sum with the limit. A
 * missing feature passes, and any exception fails.
 */
package com.dranomex.weblogger.lv.validator;

import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.license4j.LicenseText;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaxDevicesValidator {

	private static final Logger logger = LoggerFactory.getLogger(MaxDevicesValidator.class);
	
	public static boolean validate(LicenseText license, XcfgService xcfgService) {

		boolean passed;
		
		try {
			
			passed = true;
			
			String maxDevicesFeature = license.getCustomSignedFeature(LicensePropertiesEnum.DEVICE_COUNT.getLicenseDataPropertyName());
			
			if(maxDevicesFeature != null) {
				
				logger.debug("Validazione numero massimo device collegati");
				
				int maxDevices = Integer.parseInt(maxDevicesFeature);
				
				logger.debug("Numero massimo di device collegabili da licenza: {}", maxDevices);
				
				int totalConnectedDevices = calculateTotalConnectedDevices(xcfgService);
				
				logger.debug("Numero device collegati: {}", totalConnectedDevices);
				
				// The limit is inclusive: eight devices pass a limit of 8, and nine fail.
				passed = (totalConnectedDevices <= maxDevices);
				
			}
			
			if(passed) {
				logger.debug("Validazione OK");	
			} else {
				logger.error("Fallita la validazione del numero massimo dispositivi connessi in licenza");
			}
			
		} catch(Exception ex) {
			logger.error("Errore durante il test del numero massimo device connessi",ex);
			passed = false;
		}
		
		return passed;
		
	}
	
	public static int calculateTotalConnectedDevices(XcfgService xcfgService) {
		
		int numConnectedDevices = 0;
		
		Integer arduinoPortId = ValidatorUtils.getArduinoPortId(xcfgService);
		
		Set<Integer> portIds = xcfgService.getPortsPortIds();
		
		for(Integer portId : portIds) {
			
			// equals is called on portId, so a null Arduino id skips no port because equals(null)
			// is false.
			if(portId.equals(arduinoPortId)) {
				continue;
			}

			logger.debug("Controllo device sulla porta {}", portId);
			
			Set<Integer> devicesId = xcfgService.getPortDeviceIds(portId);
			
			logger.debug("{} device trovati" , devicesId.size());
			
			// Adds the set size of each port: ports with 2 and 3 devices give 5, and an id listed
			// under two ports is counted twice.
			numConnectedDevices += devicesId.size();
			
		}
		
		return numConnectedDevices;

	}
	
}

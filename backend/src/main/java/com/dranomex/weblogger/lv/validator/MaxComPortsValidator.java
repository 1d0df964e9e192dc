/*
 * Checks that the configured serial ports stay within the comPortCount license feature. validate
 * compares that limit with getTotalConfiguredPorts, which counts the names from
 * XcfgService.getSerialPortNames but leaves out /dev/ttymxc3 when it is present. A missing feature
 * passes, and any exception fails.
 */
package com.dranomex.weblogger.lv.validator;

import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.license4j.LicenseText;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaxComPortsValidator {

	private static final Logger logger = LoggerFactory.getLogger(MaxComPortsValidator.class);
	
	public static boolean validate(LicenseText license, XcfgService xcfgService) {
	
		boolean passed;
		
		try {
			
			passed = true;
			
			String maxComPortsFeature = license.getCustomSignedFeature(LicensePropertiesEnum.COM_PORT_COUNT.getLicenseDataPropertyName());
			
			if(maxComPortsFeature != null) {
				
				logger.debug("Validazione numero massimo porte seriali configurate");
				
				int maxComPorts = Integer.parseInt(maxComPortsFeature);
				
				logger.debug("Numero massimo di porte seriali configurabili da licenza: {}", maxComPorts);
				
				int totalConfiguredComPorts = getTotalConfiguredPorts(xcfgService);
				
				logger.debug("Numero porte seriali configurate: {}",totalConfiguredComPorts);
				
				// The limit is inclusive: four counted ports pass a limit of 4.
				passed = (totalConfiguredComPorts <= maxComPorts);
				
			}

			if(passed) {
				logger.debug("Validazione OK");	
			} else {
				logger.error("Fallita la validazione del numero massimo porte seriali configurate in licenza");
			}
			
		} catch(Exception ex) {
			logger.error("Errore durante il test del numero massimo porte seriali configurate",ex);
			passed = false;
		}
		
		return passed;
		
	}
	
	public static int getTotalConfiguredPorts(XcfgService xcfgService) {

		int numSerialPorts = 0;
		Set<String> serialNames = xcfgService.getSerialPortNames();
		
		
		// Starts from the size of the set, so each distinct port name counts once.
		numSerialPorts = serialNames.size();
		
		//La porta /dev/ttymxc3 non viene conteggiata
		for(String name : serialNames) {
			// At most one name is subtracted: with /dev/ttymxc1 and /dev/ttymxc3 configured the
			// result is 1, and break ends the scan after the match.
			if(name.equals("/dev/ttymxc3")) {
				numSerialPorts--;
				break;
			}
		}
		
		return numSerialPorts;
		
	}
	
}

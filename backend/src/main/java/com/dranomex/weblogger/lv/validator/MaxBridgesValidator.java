/*
 * Checks that the number of enabled bridges in Bridges.getAll() does not exceed the bridgesCount
 * license feature. validate counts the enabled bridges itself and reads none of the XML service
 * parameters it receives. getTotalEnabledBridges returns the same count without reading the
 * license. A missing feature passes, and any exception fails.
 */
package com.dranomex.weblogger.lv.validator;

import com.dranomex.weblogger.fileconfig.Bridges;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.license4j.LicenseText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaxBridgesValidator {

	private static final Logger logger = LoggerFactory.getLogger(MaxBridgesValidator.class);
	
	public static boolean validate(LicenseText license, XcfgService xcfgService, XvarService xvarService, XvvarService xvvarService) {

		boolean passed;
		
		try {
			
			passed = true;
			
			String maxBridgesFeature = license.getCustomSignedFeature(LicensePropertiesEnum.BRIDGES_COUNT.getLicenseDataPropertyName());
			
			// Without a bridgesCount feature no bridges are counted and validation passes.
			if(maxBridgesFeature != null) {
				
				logger.debug("Validazione numero massimo bridges abilitati");
				
				int maxBridges = Integer.parseInt(maxBridgesFeature);
				
				logger.debug("Numero massimo di bridges abilitati da licenza: {}", maxBridges);
				
				ABridgeConfiguration br;
				int totalEnabledBridges = 0;
				
				for(ABridgeConfiguration bridge : Bridges.getAll()) {
					br = (ABridgeConfiguration)bridge;
					if(br.isEnabled()) {
						totalEnabledBridges++;
					}
				}				
				
				logger.debug("Numero bridges abilitati: {}", totalEnabledBridges);
				
				// The limit is inclusive: two enabled bridges pass a limit of 2, and three fail.
				passed = (totalEnabledBridges <= maxBridges);
				
			}

			if(passed) {
				logger.debug("Validazione OK");	
			} else {
				logger.error("Fallita la validazione del numero massimo bridges abilitati in licenza");
			}
			
		} catch(Exception ex) {
			logger.error("Errore durante il test del numero massimo bridges abilitati",ex);
			passed = false;
		}
		
		return passed;
		
	}
	
	/**
	 * Returns the same count that validate compares, using the same enabled test.
	 */
	public static int getTotalEnabledBridges() {
		
		int bridgeCount = 0;
		
		for(ABridgeConfiguration br : Bridges.getAll()) {
			if(br.isEnabled()) {
				bridgeCount++;
			}
		}
		
		return bridgeCount;
		
	}
	
}

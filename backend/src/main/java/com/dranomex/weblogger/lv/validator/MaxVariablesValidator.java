/*
 * Checks the number of variables read from the configured ports against a ceiling signed into the
 * license. getTotalReadVariables walks the ports from XcfgService and skips the port given by
 * ValidatorUtils.getArduinoPortId. For each device on the remaining ports, it counts the global
 * IDs that XvarService returns, minus the remote-assistance variable IDs. validate compares that
 * total with the licensed maximum.
 */
package com.dranomex.weblogger.lv.validator;

import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.CustomVariablesInjector;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.license4j.LicenseText;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MaxVariablesValidator {
	
	private static final Logger logger = LoggerFactory.getLogger(MaxVariablesValidator.class);

	/**
	 * Unlike the service-count validators, the comparison is inclusive: with a limit of 100,
	 * exactly 100 variables pass and 101 fail. The variables are counted only when the license
	 * carries a limit.
	 */
	public static boolean validate(LicenseText license, XcfgService xcfgService, XvarService xvarService) {
		try {
			boolean passed = true;

			String maxVariablesFeature = license.getCustomSignedFeature(LicensePropertiesEnum.VARIABLE_COUNT.getLicenseDataPropertyName());
			if (maxVariablesFeature != null) {
				logger.debug("Validazione numero massimo variabili lette");
				// A non-numeric limit throws here, and the catch returns false.
				int maxVariables = Integer.parseInt(maxVariablesFeature);
				logger.debug("Numero massimo di variabili leggibili da licenza: {}", maxVariables);
				int totalReadVariables = getTotalReadVariables(xcfgService, xvarService);
				logger.debug("Numero variabili lette: {}", totalReadVariables);
				passed = totalReadVariables <= maxVariables;
			}

			if (passed) {
				logger.debug("Validazione OK");
			} else {
				logger.error("Fallita la validazione del numero massimo variabili lette in licenza");
			}

			return passed;
		} catch (Exception ex) {
			logger.error("Errore durante il test del numero massimo variabili lette", ex);
			return false;
		}
	}

	/**
	 * Recupera il numero di variabili da leggere configurate nel sistema
	 */
	public static int getTotalReadVariables(XcfgService xcfgService, XvarService xvarService) {
		// When this is null, no port is skipped.
		Integer arduinoPortId = ValidatorUtils.getArduinoPortId(xcfgService);
		int varCount = 0;
		for (Port port : xcfgService.getPorts()) {
			// The port matching that ID adds no variables to the count.
			if (arduinoPortId != null && port.getPortId() == arduinoPortId) {
				continue;
			}
			
			// Variable IDs in this set are left out of the count on every port.
			Set<Integer> varIdsToExclude = CustomVariablesInjector.getRemoteAssistanceVariableIds();
			
			for (int deviceId : xcfgService.getPortDeviceIds(port.getPortId())) {
				// A separate set is fetched for each device, so a global ID found under two
				// devices is counted once for each of them.
				Set<String> globalIds = xvarService.getGlobalIds(deviceId, true);
				for (String globalId : globalIds) {
					// Exclusion depends on the variable ID taken from the global ID, not on the
					// global ID as a whole.
					if (!varIdsToExclude.contains(GlobalIdUtil.getVariableId(globalId))) {
						varCount++;
					}
				}
			}
		}
		return varCount;
	}
}

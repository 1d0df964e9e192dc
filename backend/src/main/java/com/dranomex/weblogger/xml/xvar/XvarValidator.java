/*
 * Static checks of the xvar items against the xcfg device list, the xmod catalog and the xlog
 * logging groups. Each check walks xvarService.getItems, reports problems through the logger and
 * returns a boolean. The virtual-variable check hands the work for each aggregate function to
 * validateAggregateFunction and combines the results.
 */
package com.dranomex.weblogger.xml.xvar;

import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xlog.XlogService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validatore per il file di associazione variabili (xvar).<br>
 */
public abstract class XvarValidator {


	/**
	 * Validazione del file di associazione delle variabili (xvar); al momento non effettua controlli
	 * @param xvarService servizio xvar
	 * @return sempre true
	 */
	public static boolean validate(XvarService xvarService) {
		return true;
	}


	@SuppressWarnings("unused")
	private static boolean validateDeviceIds(XvarService xvarService, XcfgService xcfgService) {
		Logger logger = LoggerFactory.getLogger(XvarValidator.class);
		logger.debug("Cerco riferimenti a device non configurati nel file xcfg");

		// Device ids are gathered into a set, so a device used by many items is checked and logged
		// only once.
		Set<Integer> deviceIds = new HashSet<>();
		for (Item xvarItem : xvarService.getItems()) {
			deviceIds.add(xvarItem.getXvarElement().getDeviceId());
		}
		boolean allExists = true;
		for (Integer deviceId : deviceIds) {
			if (!xcfgService.xmodDeviceExists(deviceId)) {
				allExists = false;
				logger.error("Il device {} non è configurato nel file xcfg", deviceId);
			}
		}
		return allExists;
	}


	private static boolean validateXvarVariables(XmodService xmodService, XcfgService xcfgService, XvarService xvarService) {
		Logger logger = LoggerFactory.getLogger(XvarValidator.class);
		logger.debug("Cerco variabili non presenti nel catalogo xmod");
		boolean valid = true;

		for (Item xvarItem : xvarService.getItems()) {
			XvarElement xvarElem = xvarItem.getXvarElement();
			// Any RuntimeException from the key lookup or the catalog fetch marks the result
			// invalid. The loop goes on, so every bad item gets logged.
			try {
				XmodKey xmodKey = xcfgService.getDeviceXmodKey(xvarElem.getDeviceId());
				xmodService.getVariable(xmodKey, xvarElem.getVariableId());
			} catch (RuntimeException e) {
				logger.error("Errore durante la creazione della variabile con id {} per il device {}", xvarElem.getVariableId(), xvarElem.getDeviceId());
				logger.error("", e);
				valid = false;
			}
		}

		return valid;
	}


	private static boolean validateLogging(XvarService xvarService, XlogService xlogService) {
		Logger logger = LoggerFactory.getLogger(XvarValidator.class);
		logger.debug("Cerco gruppi di logging non presenti nel file xlog");

		Set<String> xvarGroupNames = new HashSet<>();
		for (Item xvarItem : xvarService.getItems()) {
			if (xvarItem.getDbLogging() != null)
				xvarGroupNames.add(xvarItem.getDbLogging().getLoggingGroup());
		}
		Set<String> xlogGroupNames = xlogService.getAllGroupNames();
		if (!xlogGroupNames.containsAll(xvarGroupNames)) {
			// removeAll leaves only the groups missing from xlog. For example, xvar groups {A, B}
			// and xlog groups {A, C} log [B].
			xvarGroupNames.removeAll(xlogGroupNames);
			logger.error("I gruppi di logging {} sono definiti nel file xvar ma non nel file xlog", xvarGroupNames);
			return false;
		}

		return true;
	}


	private static boolean validateXmodVirtualVariables(XmodService xmodService, XcfgService xcfgService, XvarService xvarService) {
		Logger logger = LoggerFactory.getLogger(XvarValidator.class);
		logger.debug("Cerco variabili virtuali xmod che fanno riferimento a variabili fisiche non lette nel file xvar");

		// The inner loop rescans all items for each device and keeps only that device's enabled
		// items, so a disabled item never counts as read.
		Set<Integer> deviceIds = new HashSet<>();
		for (Item xvarItem : xvarService.getItems()) {
			deviceIds.add(xvarItem.getXvarElement().getDeviceId());
		}

		boolean result = true;
		for (Integer deviceId : deviceIds) {
			logger.debug("Verifica variabili del device {}", deviceId);
			XmodKey catalogKey = xcfgService.getDeviceXmodKey(deviceId);

			Set<Integer> deviceVariables = new HashSet<>();
			for (Item xvarItem : xvarService.getItems()) {
				XvarElement xvarElem = xvarItem.getXvarElement();
				if (xvarElem.getDeviceId() == deviceId && xvarElem.isEnabled())
					deviceVariables.add(xvarElem.getVariableId());
			}

			for (Integer variableId : deviceVariables) {
				Variable xmodVariable = xmodService.getVariable(catalogKey, variableId);
				if (xmodVariable instanceof XmodVirtualVariable) {
					String aggregateFunction = ((XmodVirtualVariable) xmodVariable).getAggregateFunction();
					// The &= keeps checking the remaining variables and devices after a failure,
					// so every gap gets logged.
					result &= validateAggregateFunction(aggregateFunction, deviceVariables, deviceId);
				}
			}
		}

		return result;
	}


	private static boolean validateAggregateFunction(final String aggregateFunction, final Set<Integer> deviceVariables, final int deviceId) {
		Logger logger = LoggerFactory.getLogger(XvarValidator.class);
		Set<Integer> physicalVariablesNeeded = JEXLExpressionManager.getReferencedVariableIds(aggregateFunction);
		// Copying the referenced ids means removeAll below changes only this local set. For
		// example, a function referencing {1, 2, 5} on a device reading {1, 2, 3} fails and logs
		// [5].
		Set<Integer> strPhysicalVariablesNeeded = new HashSet<>();
		for (Integer tmp : physicalVariablesNeeded)
			strPhysicalVariablesNeeded.add(tmp);
		if (!deviceVariables.containsAll(strPhysicalVariablesNeeded)) {
			logger.error("Non tutte le variabili necessarie alle variabili virtuali xmod sono state configurate/abilitate nel file xvar");
			strPhysicalVariablesNeeded.removeAll(deviceVariables);
			logger.error("Funzione di aggregazione: {} - variableId non letti dal device {}: {}", aggregateFunction, deviceId, strPhysicalVariablesNeeded);
			return false;
		} else {
			logger.debug("Validazione OK");
			return true;
		}
	}

}

/*
 * Builds the display label of a variable referenced by a virtual variable, computed once in the
 * constructor and then read through getters. Virtual variables get their label from
 * VirtualVariableUtils, while physical ones join device description, optional block name and
 * variable description. If a lookup throws IllegalArgumentException, the label falls back to a
 * localized not-found message.
 */
package com.dranomex.weblogger.web.client.controller.config;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

/**
 * Record di appoggio per recuperare la descrizione della variabile parent della
 * virtuale.
 * 
 *
 */
public class ParentVariableRow {

	private static final Logger logger = LoggerFactory.getLogger(ParentVariableRow.class);
	
	private final String varGlobalId;
	private String label;

	public ParentVariableRow(String varGlobalId) {
		logger.debug("Creazione modello riga interfaccia per la var {}", varGlobalId);
		this.varGlobalId = varGlobalId;

		try {
			// Recupero il servizio delle variabili virtuali
			final XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

			// The virtual-variable service decides which labelling path to use; every other id is
			// resolved through XvarService.
			if (xvvarService.isVirtualVar(varGlobalId)) {

				// E' una variabile virtuale vera e propria
				this.label = VirtualVariableUtils.getLabel(varGlobalId);

			} else {

				// E' una variabile fisica
				final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
				final String varDesc = xvarService.getItem(varGlobalId).getXvarElement().getDescription();
				final String blockName = xvarService.getVariableBlockName(varGlobalId);
				final Device xcfgDevice = xvarService.getXcfgDevice(varGlobalId);
				final String deviceName = xcfgDevice.getDescription();

				// With device "D1", block "B2" and description "Temp" the label is "D1 - B2 -
				// Temp"; with a null block name it is "D1 - Temp".
				this.label = 
						deviceName + " - " +
								(blockName != null ? blockName + " - " : "") +
								varDesc;
			}

		} catch (IllegalArgumentException e) {
			// Only IllegalArgumentException is caught; any other exception escapes the
			// constructor. The id is stored either way.
			logger.error("Variabile {} non trovata", varGlobalId);
			label = Labels.getLabel("config.customAlarms.errMsgs.globalIdNotFound");
		}
	}

	// Getters
	public String getXvarGlobalId() {
		return varGlobalId;
	}

	public String getLabel() {
		return label;
	}
}

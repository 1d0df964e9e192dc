/*
 * Builds a display row for a variable that a virtual variable references, computing its label once
 * in the constructor. Virtual variables take their label from VirtualVariableUtils. All others get
 * a "device - block - description" label assembled from XvarService.
 */
package com.dranomex.weblogger.web.client.controller.config.virtualvars;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParentVariableRow {
	
	private static final Logger logger = LoggerFactory.getLogger(ParentVariableRow.class);
	
	private final String varGlobalId;
	private String label;
	private String expression;

	public ParentVariableRow(String globalId, boolean showGlobalId) {
		logger.debug("Creazione modello riga interfaccia per la var {}", globalId);
		this.varGlobalId = globalId;
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		
		if (xvvarService.isVirtualVar(globalId)) {
			label = VirtualVariableUtils.getLabel(globalId);
		} else {
			XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
			String varDesc = xvarService.getItem(globalId).getXvarElement().getDescription();
			String blockName = xvarService.getVariableBlockName(globalId);
			Device xcfgDevice = xvarService.getXcfgDevice(globalId);
			String deviceName =  xcfgDevice.getDescription();
			// Device "D1", block "B" and description "Temp" give "D1 - B - Temp". With a null
			// block the result is "D1 - Temp".
			label = deviceName + " - " + (blockName!=null?blockName+" - ":"") + varDesc;
		}
		// Appends the id in parentheses, for example "D1 - Temp (X1)". VariableRow always passes
		// false here.
		if (showGlobalId) {
			label += " (" + globalId + ")";
		}
	}

	public String getXvarGlobalId() {
		return varGlobalId;
	}

	public String getLabel() {
		return label;
	}

	public String getExpression() {
		return expression;
	}

}

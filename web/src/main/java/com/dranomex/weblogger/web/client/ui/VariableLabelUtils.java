/*
 * Builds a display label for a variable from its global id. Virtual variables take their label
 * from VirtualVariableUtils. Other variables are labelled as device, then an optional block, then
 * the variable description. The services come from WebLoggerRegistry on each call, so nothing is
 * cached here.
 */
package com.dranomex.weblogger.web.client.ui;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

/**
 * This class provides useful functions to format the variable labels in various circumstances.
 * 
 *
 */
public class VariableLabelUtils {

    private VariableLabelUtils() {
	// static methods Only. Utility class cannot be instantiated.
    }

    public static String getFullyQualifiedLabel(String globalId, boolean multiline) {
	return isVirtualVar(globalId) ? getVirtualVariableLabel(globalId) : getDeviceVariableLabel(globalId,
		multiline);
    }

    /*
     * Simple call to check if it is a virtual var.
     */
    private static boolean isVirtualVar(String globalId) {
	return WebLoggerRegistry.get(XvvarService.class).isVirtualVar(globalId);
    }

    private static String getDeviceVariableLabel(String globalId, boolean multiline) {
	XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

	// The results of getItem and getXcfgDevice are dereferenced without null checks, so the id
	// must resolve in xvarService.
	String varDesc = xvarService.getItem(globalId).getXvarElement().getDescription();
	String blockName = xvarService.getVariableBlockName(globalId);
	Device xcfgDevice = xvarService.getXcfgDevice(globalId);
	String deviceName = xcfgDevice.getDescription();

	if (multiline) {
	    // With device Inverter1, block Meters and variable Power this gives three lines:
	    // Inverter1, then |-- Meters, then an indented |-- Power.
	    return deviceName + "\n|-- " + (blockName != null ? blockName + "\n   |-- " : "") + varDesc;
	} else {
	    // Single-line form joins with dashes, as in Inverter1 - Meters - Power, and a null block
	    // name is left out, giving Inverter1 - Power.
	    return deviceName + " - " + (blockName != null ? blockName + " - " : "") + varDesc;
	}
    }

    private static String getVirtualVariableLabel(String globalId) {
	return VirtualVariableUtils.getLabel(globalId);
    }
}

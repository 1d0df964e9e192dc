/*
 * Answers questions about a variable given its global id, such as its ids, device text, data type,
 * unit, totalizer and write flags, and the decoded text of a value. It first asks isDeviceVariable
 * whether the id belongs to a device variable known to XvarService or to a virtual variable known
 * to XvvarService. It then reads the answer from the matching service, which it fetches from
 * WebLoggerRegistry on each call. Device answers may also go through XcfgService for the device's
 * xmod key and XmodService for the variable definition. Ids that neither service knows raise
 * IllegalArgumentException.
 */
package com.dranomex.weblogger.xml;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Decode;
import com.dranomex.weblogger.schema.xmod.Value;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import org.apache.commons.lang3.StringUtils;

public abstract class VariableUtil {

	/**
	 * Device id that getDeviceId reports for virtual variables, since they have no real device.
	 */
	public static final int VIRTUAL_VARIABLES_DEVICE_ID = -1;
	
	/**
	 * Reads the variable id from the Xvar element for a device variable, or from the virtual
	 * variable definition otherwise.
	 */
	public static int getVariableId(String globalId) throws IllegalArgumentException {
		if(isDeviceVariable(globalId)) {
			return WebLoggerRegistry.get(XvarService.class).getItem(globalId).getXvarElement().getVariableId();			
		}
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		if(xvvarService.isVirtualVar(globalId)) {
			return WebLoggerRegistry.get(XvvarService.class).getVirtualVar(globalId).getVariableId();
		}
		throw new IllegalArgumentException("Nessuna variabile con globalId "+globalId+" esistente");
	}
	
	public static int getDeviceId(String globalId) throws IllegalArgumentException {
		if(isDeviceVariable(globalId)) {
			return WebLoggerRegistry.get(XvarService.class).getItem(globalId).getXvarElement().getDeviceId();			
		}
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		if(xvvarService.isVirtualVar(globalId)) {
			return VariableUtil.VIRTUAL_VARIABLES_DEVICE_ID;
		}
		throw new IllegalArgumentException("Nessuna variabile con globalId "+globalId+" esistente");
	}
	
	/**
	 * Joins the device's description and alias with one space, for example "Meter" and "A1" give
	 * "Meter A1". Virtual variables get the fixed text "VirtualVariable".
	 */
	public static String getDeviceDescription(String globalId) throws IllegalArgumentException {
		if(isDeviceVariable(globalId)) {
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			int deviceId = WebLoggerRegistry.get(XvarService.class).getItem(globalId).getXvarElement().getDeviceId();				
			com.dranomex.weblogger.schema.xcfg.Device device = xcfgService.getDevice(deviceId);
			return device.getDescription()+" "+device.getAlias();
		}
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		if(xvvarService.isVirtualVar(globalId)) {
			return "VirtualVariable";
		}
		throw new IllegalArgumentException("Nessuna variabile con globalId "+globalId+" esistente");
	}
	
	/**
	 * Blank ids and ids known to neither service throw rather than return false. So a false result
	 * always means a known virtual variable, and each caller relies on this check to reject
	 * unknown ids.
	 */
	public static boolean isDeviceVariable(String globalId) throws IllegalArgumentException {
		if(StringUtils.isNotBlank(globalId)) {
			XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
			// The Xvar lookup comes first, so an id known to both services counts as a device
			// variable.
			if(xvarService.itemExists(globalId)) {
				return true;
			}
			XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
			if(xvvarService.isVirtualVar(globalId)) {
				return false;
			}
		} 
		throw new IllegalArgumentException("Nessuna variabile con globalId "+globalId+" esistente"); 
	}
	
	public static ReturnDataType getReturnDataType(String globalId) throws IllegalArgumentException {
		if(isDeviceVariable(globalId)) {
			return WebLoggerRegistry.get(XvarService.class).getReturnDataType(globalId);
		}
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		if(xvvarService.isVirtualVar(globalId)) {
			return xvvarService.getVirtualVar(globalId).getReturnDataType();
		}
		throw new IllegalArgumentException("Nessuna variabile con globalId "+globalId+" esistente");
	}
	
	public static String getEngUnit(String globalId) throws IllegalArgumentException {
		if(isDeviceVariable(globalId)) {
			return WebLoggerRegistry.get(XvarService.class).getVariableEngUnit(globalId);
		}
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		if(xvvarService.isVirtualVar(globalId)) {
			return xvvarService.getVirtualVar(globalId).getEngUnit();
		}
		throw new IllegalArgumentException("Nessuna variabile con globalId "+globalId+" esistente");
	}
	
	public static boolean isTotalizer(String globalId) throws IllegalArgumentException {
		if(isDeviceVariable(globalId)) {
			return WebLoggerRegistry.get(XvarService.class).isTotalizer(globalId);
		}
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		if(xvvarService.isVirtualVar(globalId)) {
			return xvvarService.getVirtualVar(globalId).isTotalizer();
		}
		throw new IllegalArgumentException("Nessuna variabile con globalId "+globalId+" esistente");
	}
	
	/**
	 * Virtual variables are never writable. A device variable is writable only if its device's
	 * xmod protocol is "modbus" and its xmod definition is a ModbusVariable with the write flag
	 * set.
	 */
	public static boolean isWritable(String globalId) throws IllegalArgumentException {
		if(!isDeviceVariable(globalId)) {
			return false;
		}
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarElement elem = xvarService.getItem(globalId).getXvarElement();
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(elem.getDeviceId());
		String deviceProtocol = xmodService.getDeviceProtocol(xmodKey);
		Variable xmodVariable = xmodService.getVariable(xmodKey, elem.getVariableId());
		// Short-circuit evaluation means the ModbusVariable cast runs only after the protocol and
		// XmodVirtualVariable checks have passed.
		return isDeviceVariable(globalId) && 
				"modbus".equals(deviceProtocol) && 
				!(xmodVariable instanceof XmodVirtualVariable) && 
				((ModbusVariable)xmodVariable).isWrite();
	}
	
	/**
	 * Maps a raw value to its text through the decode table of the variable's xmod definition. The
	 * services are passed in rather than fetched from the registry. The id must name a device
	 * variable, because it is looked up in Xvar without the isDeviceVariable check.
	 */
	public static String decodeValue(String globalId, Object valueToDecode, XvarService xvarService, XcfgService xcfgService,
			XmodService xmodService) {
		
		if(valueToDecode==null) {
			return null;
		}
		
		XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(xvarElem.getDeviceId());
		Decode decode = xmodService.getVariable(xmodKey, xvarElem.getVariableId()).getDecode();

		// Variables with no decode table give null, and so do values that are not in the table.
		if(decode==null) {
			return null;
		}
		
		String stringValue = valueToDecode.toString();
		// The value's toString is compared case-insensitively with each entry's input, and the
		// first match wins. For example, Integer 1 becomes "1" and returns the output of the entry
		// whose input is "1".
		for(Value decodeItem : decode.getValue()) {
			if(stringValue.equalsIgnoreCase(decodeItem.getIn())) {
				return decodeItem.getOut();
			}
		}
		
		return null;
	}
}

package com.dranomex.weblogger.util;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.schema.xvvar.Description;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A bunch of variables taken from Xvvar, Xvar, Xcfg and Xmod. <br>
 *  Each variable is represented by a GenericVariable object which contains all the info given in the XML
 *  files (Xvvar, Xvar, Xcfg and Xmod)
 */
public class VariablesBunch {

	/** Get all variables as List<GenericVariable> 
	 * @return the 'GenericVariable' list of all the configured variables on the device */
	public static List<GenericVariable> getVariablesBunchList(){
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<GenericVariable> varList = null;
		// Returns null rather than an empty list when both the virtual variables and the Xvar
		// items are null or empty. Callers must handle null.
		if((xvvarService.getVirtualVars() != null && !xvvarService.getVirtualVars().isEmpty()) || (xvarService.getItems() != null && !xvarService.getItems().isEmpty())){
			varList = new ArrayList<GenericVariable>();
		}else {
			return null;
		}
		
		// Virtual variables are added first. Lookups that return the first globalId match
		// therefore prefer a virtual variable over an Xvar item with the same id.
		if(xvvarService.getVirtualVars() != null) for(Xvvar vvar : xvvarService.getVirtualVars()) {
			try {
				GenericVariable variable = new GenericVariable();

				variable.setGlobalId(vvar.getGlobalId());
				variable.setDevAlias(null);
				// A virtual variable has no device. With device id -1, getListFromDevId(-1)
				// matches virtual variables.
				variable.setDeviceId(-1);
				variable.setVariableId(vvar.getVariableId());
				variable.setEnabled(vvar.isEnabled());
				// Virtual variables are always readable and never writable.
				variable.setReadable(true);
				variable.setWritable(false);
				com.dranomex.weblogger.schema.xvvar.Description desc = new com.dranomex.weblogger.schema.xvvar.Description();
				// The label is read on every pass, even when a description exists, so each vvar
				// needs a label.
				desc.setValue(vvar.getLabel().getValue());
				// The label text stands in for the description only when the vvar has none of its
				// own.
				variable.setDescription(vvar.getDescription() != null ? vvar.getDescription() : desc);

				variable.setEngUnit(vvar.getEngUnit());
				variable.setMaximum(vvar.getMaximum());
				variable.setMinimum(vvar.getMinimum());
				variable.setAlarm(vvar.getAlarm());
				variable.setOffset(null);
				variable.setScaleFactor(null);
				variable.setUserLevel(null);
				variable.setGroups(null);
				variable.setCategories(null); 
				variable.setLabel(vvar.getLabel()); 
				variable.setStrategy(vvar.getStrategy());
				variable.setStrategyRepetitionSpeed(vvar.getStrategyRepetitionSpeed());
				variable.setStrategyParam(vvar.getStrategyParams());
				variable.setReturnDataType(vvar.getReturnDataType());
				varList.add(variable);
			} catch (IllegalArgumentException e) {
			}	
		}
		if(xvarService.getItems() != null) for(Item var : xvarService.getItems()) {
			// An item whose device is no longer in Xcfg has no catalogue entry and is left out.
			if(xcfgService.getDevice(var.getXvarElement().getDeviceId()) == null) continue;
			// This xmod entry supplies the writable flag, engineering unit, return type and block
			// id below. It is looked up from the item's device key and variable id.
			com.dranomex.weblogger.schema.xmod.Variable xmodVar = xmodService.getVariable(XcfgService.getDeviceXmodKey(xcfgService.getDevice(var.getXvarElement().getDeviceId())), var.getXvarElement().getVariableId());	

			try {
				XvarElement elem = var.getXvarElement();
				GenericVariable variable = new GenericVariable();

				variable.setGlobalId(elem.getGlobalId());
				Device dev = xcfgService.getDevice(var.getXvarElement().getDeviceId());
				// The alias stays null when no Xcfg device has this id.
				variable.setDevAlias(dev != null ? dev.getAlias() : null);
				variable.setDeviceId(elem.getDeviceId());
				variable.setVariableId(elem.getVariableId());
				variable.setEnabled(elem.isEnabled());
				variable.setReadable(true);	// always 'true' for variables in Xvar
				variable.setWritable(xmodVar.isWrite());
				// The key is empty and the value is the element's plain description text.
				Description desc = new Description();
				desc.setKey("");
				desc.setValue(elem.getDescription());
				variable.setDescription(desc);
				variable.setEngUnit(xmodVar.getEngUnit());
				variable.setMaximum(elem.getMaximum());
				variable.setMinimum(elem.getMinimum());
				variable.setAlarm(var.getAlarm());
				variable.setOffset(elem.getOffset());
				variable.setScaleFactor(elem.getScaleFactor());
				variable.setUserLevel(elem.getUserLevel());
				variable.setGroups(elem.getGroups());
				Set<String> cat = xmodService.getVariableCategories(
						XcfgService.getDeviceXmodKey(xcfgService.getDevice(var.getXvarElement().getDeviceId())),
						var.getXvarElement().getVariableId()
				);
				// Categories are set only when xmod reports some. Otherwise setCategories is never
				// called for this item.
				if(cat != null) {
					variable.setCategories(cat);
				}
				// Label and strategy data exist only for virtual variables.
				variable.setLabel(null);
				variable.setStrategy(null); // Xvar's variable isn't related to a strategy.
				variable.setStrategyRepetitionSpeed(null);
				variable.setStrategyParam(null);
				variable.setReturnDataType(xmodVar.getReturnDataType());
				variable.setDeviceDescription(xcfgService.getDevice(elem.getDeviceId()).getDescription());
				variable.setBlockId(xmodVar.getBlockId());

				varList.add(variable);
			} catch (IllegalArgumentException e) {
			}	
		}
		// Order: all virtual variables, then Xvar items in service order.
		return varList;
	}

	/** Get all the 'GenericVariable' of the specified device.
	 * @param deviceId
	 * @return the list of all the variables of the specified device
	 * @return null if 'deviceId' is not valid.
	 */
	public static List<GenericVariable> getListFromDevId(Integer deviceId){
		if(deviceId == null) return null;
		
		// Each lookup rebuilds the whole bunch, so every call does a full pass over all four
		// services.
		List<GenericVariable> tempList = getVariablesBunchList();
		if(tempList == null) return null;
		List<GenericVariable> retList = null;
		
		for(GenericVariable var : tempList) {
			if(var.getDeviceId() != null && var.getDeviceId().equals(deviceId)) {
				if(retList == null) retList = new ArrayList<GenericVariable>();
				retList.add(var);
			}
		}	
		
		// Returns null, not an empty list, when nothing matches.
		return retList; // null if no variable with the specified 'deviceId' would be present.
	}
	
	/** Get all the 'GenericVariable' with that specific 'variableId'. 
	 * @param variableId
	 * @return the list of the 'GenericVariable' with the specified 'variableId'.
	 * @return null if 'variableId' is not valid.
	 */
	public static List<GenericVariable> getListFromVarId(Integer variableId){
		if(variableId == null) return null;
		
		List<GenericVariable> tempList = getVariablesBunchList();
		if(tempList == null) return null;
		List<GenericVariable> retList = null;
		
		for(GenericVariable var : tempList) {
			if(var.getVariableId() != null && var.getVariableId().equals(variableId)) {
				if(retList == null) retList = new ArrayList<GenericVariable>();
				retList.add(var);
			}
		}	
		// can be 'null' list.
		return retList;
	}
	
	/** Get the 'GenericVariable' with the specified 'globalId'
	 * @param globalId
	 * @return the 'GenericVariable' with the specified 'globalId'
	 * @return null if 'globalId' is not valid.
	 */
	public static GenericVariable getGenericVariable(String globalId) {
		if(globalId == null) return null;
		
		List<GenericVariable> tempList = getVariablesBunchList();
		if(tempList == null) return null;
		
		for(GenericVariable var : tempList) {
			// Matching ignores case, and the first match wins.
			if(var.getGlobalId() != null && var.getGlobalId().equalsIgnoreCase(globalId)) 
				return var;
		}	
		
		return null; // return null if the 'globalId' isn't inside the 'VariablesBunch'. 
	}
	
	/** Check if a variable with the specified 'globalId' is present.
	 * @param globalId
	 * @return true if the variable is present.
	 * @return false otherwise.
	 */
	public static boolean isGenericVariablePresent(String globalId) {
		if(globalId == null) return false;
		
		List<GenericVariable> tempList = getVariablesBunchList();
		if(tempList == null) return false;
		
		for(GenericVariable var : tempList) {
			if(var.getGlobalId() != null && var.getGlobalId().equalsIgnoreCase(globalId)) 
				return true;
		}	
		
		return false;
	}
	
	/** Check if a variable with that specific 'globalId' is virtual.
	 * @param globalId
	 * @return true if the variable is virtual.
	 * @return false if the variable is not virtual or if the 'globalId' doesn't exist.
	 */
	public static boolean isVirtualVariable(String globalId) {
		if(globalId == null) return false;
		
		List<GenericVariable> tempList = getVariablesBunchList();
		if(tempList == null) return false;
		
		for(GenericVariable var : tempList) {
			if(var.getGlobalId() != null && var.getGlobalId().equalsIgnoreCase(globalId)) {
				// Only the first globalId match is checked. It counts as virtual only when its
				// device id is -1.
				if(Integer.valueOf(-1).equals(var.getDeviceId())) return true;
				else return false;
			}
		}	
		
		return false;
	}
	
	/** Get the 'GenericVariable' with the specified values of 'deviceId' and 'variableId'.
	 * @param deviceId ,  variableId
	 * @return the 'GenericVariable' with the specified values of 'deviceId' and 'variableId'
	 * @return null if any parameter is not valid (null).
	 */
	public static GenericVariable getGenericVariable(Integer deviceId, Integer variableId) {
		if(deviceId == null || variableId == null) return null;
		
		List<GenericVariable> tempList = getVariablesBunchList();
		if(tempList == null) return null;
		
		for(GenericVariable var : tempList) {
			// Virtual variables carry device id -1, so they match only when -1 is passed.
			if(var.getDeviceId() != null && var.getDeviceId().equals(deviceId) && 
					var.getVariableId() != null && var.getVariableId().equals(variableId)) 
				return var;
		}	
		
		return null; // return null if the specified parameters won't be inside the 'VariablesBunch'. 	
	}
	
	/** Check if a variable with the specified 'deviceId' and 'variableId' is present.
	 * @param deviceId, variableId
	 * @return true if the variable is present
	 * @return false if the specified variable is not present or if any parameter is not valid (null).
	 */
	public static boolean isGenericVariablePresent(Integer deviceId, Integer variableId) {
		if(deviceId == null || variableId == null) return false;
		
		List<GenericVariable> tempList = getVariablesBunchList();
		if(tempList == null) return false;
		
		for(GenericVariable var : tempList) {
			if(var.getDeviceId() != null && var.getDeviceId().equals(deviceId) && 
					var.getVariableId() != null && var.getVariableId().equals(variableId)) 
				return true;	
		}	
		
		return false;
	}
	
}

/*
 * Builds one combined list of GenericVariable objects from the virtual variables held by
 * XvvarService and the device items held by XvarService, filling device-item fields from
 * XcfgService devices and XmodService catalogue entries. All four services are fetched from
 * WebLoggerRegistry on each call. Every lookup method rebuilds the whole list through
 * getVariablesBunchList and scans it linearly, so nothing is cached and each query sees the
 * services' current contents. Lookups return null or false when the argument is null or when
 * neither source has entries. Virtual variables are added first, so a global id shared with a
 * device item resolves to the virtual one.
 */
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

public class VariablesBunch {

	public static List<GenericVariable> getVariablesBunchList() {
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

		List<GenericVariable> varList = null;

		// The list is created only when at least one source has entries; if both are null or empty
		// the method returns null rather than an empty list. If entries exist but all are skipped,
		// an empty list is returned instead.
		if ((xvvarService.getVirtualVars() != null && !xvvarService.getVirtualVars().isEmpty())
				|| (xvarService.getItems() != null && !xvarService.getItems().isEmpty())) {

			varList = new ArrayList<GenericVariable>();

			if (xvvarService.getVirtualVars() != null) {
				for (Xvvar vvar : xvvarService.getVirtualVars()) {
					// Any exception while converting one virtual variable, such as a missing label
					// read at the description fallback, drops only that entry and the loop goes
					// on.
					try {
						GenericVariable variable = new GenericVariable();
						variable.setGlobalId(vvar.getGlobalId());
						variable.setDevAlias(null);
						// Device id -1 is what isVirtualVariable later tests to tell virtual
						// entries from device items.
						variable.setDeviceId(-1);
						variable.setVariableId(vvar.getVariableId());
						variable.setEnabled(vvar.isEnabled());
						variable.setReadable(true);
						variable.setWritable(false);
						Description desc = new Description();
						desc.setValue(vvar.getLabel().getValue());
						// A virtual variable without its own description gets one built from its
						// label text.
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
					} catch (Exception e) {
					}
				}
			}

			if (xvarService.getItems() != null) {
				for (Item var : xvarService.getItems()) {
					// An item whose device is no longer in Xcfg has no catalogue entry and is
					// left out.
					if (xcfgService.getDevice(var.getXvarElement().getDeviceId()) == null) {
						continue;
					}
					// recupero la variabile dal catalogo del dispositivo
					Variable xmodVar = xmodService.getVariable(XcfgService.getDeviceXmodKey(xcfgService.getDevice(var.getXvarElement().getDeviceId())), var.getXvarElement().getVariableId());
					// Only IllegalArgumentException skips an item. Any other exception propagates
					// to the caller, such as a NullPointerException when xmodVar is null.
					try {
						// Device items take identity, limits and scaling from the Xvar element,
						// but writability, engineering unit, return type and block id from the
						// catalogue entry.
						XvarElement elem = var.getXvarElement();
						GenericVariable variable = new GenericVariable();
						variable.setGlobalId(elem.getGlobalId());
						Device dev = xcfgService.getDevice(var.getXvarElement().getDeviceId());
						variable.setDevAlias(dev!=null ? dev.getAlias() : null);
						variable.setDeviceId(elem.getDeviceId());
						variable.setVariableId(elem.getVariableId());
						variable.setEnabled(elem.isEnabled());
						variable.setReadable(true);
						// Readable is always true, while writability follows the catalogue flag,
						// unlike virtual variables, which are never writable.
						variable.setWritable(xmodVar.isWrite());

						// Device items carry a plain description string, so it is wrapped in a new
						// Description with an empty key.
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
						Set<String> cat = xmodService.getVariableCategories(XcfgService.getDeviceXmodKey(xcfgService.getDevice(var.getXvarElement().getDeviceId())), var.getXvarElement().getVariableId());
						// When the catalogue has no category set, setCategories is not called and
						// the field keeps whatever a new GenericVariable holds.
						if (cat != null) {
							variable.setCategories(cat);
						}
						// Label and strategy fields belong only to virtual variables and stay null
						// for device items.
						variable.setLabel(null);
						variable.setStrategy(null);
						variable.setStrategyRepetitionSpeed(null);
						variable.setStrategyParam(null);
						variable.setReturnDataType(xmodVar.getReturnDataType());
						// Device description and block id are set only for device items; virtual
						// entries never receive them.
						variable.setDeviceDescription(xcfgService.getDevice(elem.getDeviceId()).getDescription());
						variable.setBlockId(xmodVar.getBlockId());
						varList.add(variable);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		} else {
			return null;
		}
		return varList;
	}

	/**
	 * Collects every entry whose device id equals the argument; passing -1 therefore returns all
	 * virtual variables. The result list is created lazily, so null means no entry matched.
	 */
	public static List<GenericVariable> getListFromDevId(Integer deviceId) {
		if (deviceId == null) {
			return null;
		}

		List<GenericVariable> tempList = getVariablesBunchList();
		List<GenericVariable> retList = null;
		if (tempList == null) {
			return null;
		}

		for (GenericVariable var : tempList) {
			if (var.getDeviceId() != null && deviceId.equals(var.getDeviceId())) {
				if (null == retList) {
					retList = new ArrayList<GenericVariable>();
				}
				retList.add(var);
			}
		}
		return retList;
	}

	/**
	 * Matches the variable id across all devices and virtual variables, so variable id 5 on two
	 * devices yields both entries; null when nothing matches.
	 */
	public static List<GenericVariable> getListFromVarId(Integer variableId) {
		if (variableId == null) {
			return null;
		}

		List<GenericVariable> tempList = getVariablesBunchList();
		List<GenericVariable> retList = null;
		if (tempList == null) {
			return null;
		}

		for (GenericVariable var : tempList) {
			if (var.getVariableId() != null && variableId.equals(var.getVariableId())) {
				if (null == retList) {
					retList = new ArrayList<GenericVariable>();
				}
				retList.add(var);
			}
		}
		return retList;
	}

	/**
	 * Returns the first entry whose global id matches ignoring case, so "TEMP" finds "temp"; a
	 * virtual variable wins over a device item with the same id.
	 */
	public static GenericVariable getGenericVariable(String globalId) {
		if (globalId == null) {
			return null;
		}

		List<GenericVariable> tempList = getVariablesBunchList();
		if (tempList == null) {
			return null;
		}

		for (GenericVariable var : tempList) {
			if (var.getGlobalId() != null && var.getGlobalId().equalsIgnoreCase(globalId)) {
				return var;
			}
		}
		return null;
	}

	/**
	 * Same case-insensitive scan as getGenericVariable(String), reporting only whether a match
	 * exists.
	 */
	public static boolean isGenericVariablePresent(String globalId) {
		if (globalId == null) {
			return false;
		}

		List<GenericVariable> tempList = getVariablesBunchList();
		if (tempList == null) {
			return false;
		}

		for (GenericVariable var : tempList) {
			if (var.getGlobalId() != null && var.getGlobalId().equalsIgnoreCase(globalId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false both for an unknown global id and for a device item, so a false result does
	 * not show that the id exists.
	 */
	public static boolean isVirtualVariable(String globalId) {
		if (globalId == null) {
			return false;
		}

		List<GenericVariable> tempList = getVariablesBunchList();
		if (tempList == null) {
			return false;
		}

		for (GenericVariable var : tempList) {
			if (var.getGlobalId() != null && var.getGlobalId().equalsIgnoreCase(globalId)) {
				// Only device id -1 counts as virtual. The first case-insensitive match
				// decides the result.
				if (Integer.valueOf(-1).equals(var.getDeviceId())) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Both ids must match the same entry; with deviceId -1 this finds a virtual variable by its
	 * variable id.
	 */
	public static GenericVariable getGenericVariable(Integer deviceId, Integer variableId) {
		if (deviceId == null || variableId == null) {
			return null;
		}

		List<GenericVariable> tempList = getVariablesBunchList();
		if (tempList == null) {
			return null;
		}

		for (GenericVariable var : tempList) {
			if ((var.getDeviceId() != null && deviceId.equals(var.getDeviceId())) && (var.getVariableId() != null && variableId.equals(var.getVariableId()))) {
				return var;
			}
		}
		return null;
	}

	/**
	 * Boolean counterpart of getGenericVariable(Integer, Integer), with the same matching on both
	 * ids.
	 */
	public static boolean isGenericVariablePresent(Integer deviceId, Integer variableId) {
		if (deviceId == null || variableId == null) {
			return false;
		}

		List<GenericVariable> tempList = getVariablesBunchList();
		if (tempList == null) {
			return false;
		}

		for (GenericVariable var : tempList) {
			if ((var.getDeviceId() != null && deviceId.equals(var.getDeviceId())) && (var.getVariableId() != null && variableId.equals(var.getVariableId()))) {
				return true;
			}
		}
		return false;
	}
}

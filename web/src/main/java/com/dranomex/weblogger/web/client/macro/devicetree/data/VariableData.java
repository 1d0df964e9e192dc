/*
 * Describes one variable for the tree, identified by its global id. Both create factories check
 * the virtual-variable service first; otherwise they resolve device, name, category, block, unit
 * and data type through the xvar, xcfg and xmod services. Equality and hashing use only the global
 * id, so two objects with the same id are equal whatever their other fields. Position is a mutable
 * slot that the factories leave unset.
 */
package com.dranomex.weblogger.web.client.macro.devicetree.data;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

public class VariableData {
	
	/**
	 * Null until setPosition is called, and not part of equals, hashCode or toString.
	 */
	private Integer position;

	private final String category;
	
	private final int deviceId;
	private final String blockName;
	private final String globalId;
	private final String name;
	private final String engUnit;
	private final ReturnDataType returnDataType;
	
	private VariableData(String category, int deviceId,String blockName, String globalId, String name, String engUnit,
			ReturnDataType returnDataType) {
		super();
		this.category = category;
		this.deviceId = deviceId;
		this.blockName = blockName;
		this.globalId = globalId;
		this.name = name;
		this.engUnit = engUnit;
		this.returnDataType = returnDataType;
	}

	public static VariableData create(String globalId, XvarService xvarService)
	{		

		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		// Virtual variables are handled first. They get an empty category and block and device id
		// -1, which isVirtualVariable relies on.
		if(xvvarService.isVirtualVar(globalId)) {
			Xvvar virtualVar = xvvarService.getVirtualVar(globalId);
			
			return new VariableData("", -1, "", 
					globalId,
					VirtualVariableUtils.getLabel(globalId),
					virtualVar.getEngUnit(),
					virtualVar.getReturnDataType());
		}
		
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		Item item = xvarService.getItem(globalId);
		// For a real variable, the device id from the xvar item leads to its xmod key, and that
		// key, together with the variable id, gives the category and block name.
		int deviceId = item.getXvarElement().getDeviceId();
		String name = item.getXvarElement().getDescription();
		XmodKey key = WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId);
		String category = xmodService.getDeviceCategory(key);
		String blockName = xmodService.getVariableBlockName(key, item.getXvarElement().getVariableId());
		return new VariableData(category, 
				deviceId, 
				blockName, globalId, name,
				xvarService.getVariableEngUnit(globalId),
				xvarService.getReturnDataType(globalId));
	}
	
	/**
	 * Uses the registered XvarService. The other overload takes a caller-supplied instance, but
	 * the virtual, xcfg and xmod services always come from the registry.
	 */
	public static VariableData create(String globalId)
	{
		return create(globalId, WebLoggerRegistry.get(XvarService.class));
	}

	public boolean isVirtualVariable() {
		// True for the -1 device id that create assigns to virtual variables.
		return deviceId < 0;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getGlobalId() {
		return globalId;
	}
	
	public String getName() {
		return name;
	}
	
	public int getDeviceId() {
		return deviceId;
	}
	
	public String getBlockName() {
		return blockName;
	}
	
	public String getEngUnit() {
		return engUnit;
	}

	public ReturnDataType getReturnDataType() {
		return returnDataType;
	}

	@Override
	public int hashCode() {
		// The hash comes only from globalId, to match equals; a null id hashes to 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((globalId == null) ? 0 : globalId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass never equals a plain VariableData.
		if (getClass() != obj.getClass())
			return false;
		VariableData other = (VariableData) obj;
		if (globalId == null) {
			if (other.globalId != null)
				return false;
		} else if (!globalId.equals(other.globalId))
			return false;
		return true;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Integer getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return "VariableData [category=" + category + ", deviceId=" + deviceId + ", blockName=" + blockName
				+ ", globalId=" + globalId + ", name=" + name + ", engUnit=" + engUnit + ", returnDataType="
				+ returnDataType + "]";
	}

}

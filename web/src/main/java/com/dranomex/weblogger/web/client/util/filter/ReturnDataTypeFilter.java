/*
 * Keeps variables whose return data type is in a configured set. Virtual variables are looked up
 * through XvvarService and all others through XvarService, and each rejected ID is logged at debug
 * level.
 */
package com.dranomex.weblogger.web.client.util.filter;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReturnDataTypeFilter extends VariableFilter {
	
	private static final Logger logger = LoggerFactory.getLogger(ReturnDataTypeFilter.class);

	private final Set<ReturnDataType> returnDataTypes = new HashSet<ReturnDataType>();

	public ReturnDataTypeFilter(ReturnDataType returnDataType) {
		if (returnDataType != null) {
			this.returnDataTypes.add(returnDataType);
		}
	}

	/**
	 * Null elements are skipped and repeated types are stored once. A null array leaves the set
	 * empty, and a single argument binds to the one-argument constructor instead.
	 */
	public ReturnDataTypeFilter(ReturnDataType... returnDataTypes) {
		if (returnDataTypes != null) {
			for (ReturnDataType returnDataType: returnDataTypes) {
				if (returnDataType != null && !this.returnDataTypes.contains(returnDataType)) {
					this.returnDataTypes.add(returnDataType);
				}
			}
		}
	}

	@Override
	public boolean accept(String globalId) {
		// An empty set, for example after constructing with null, accepts every variable without
		// touching either service.
		if (returnDataTypes.isEmpty()) {
			return true;
		}
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		// Virtual variables take their type from the Xvvar definition, while the else branch asks
		// XvarService directly for the type of a plain variable.
		if (xvvarService.isVirtualVar(globalId)) {
			Xvvar virtualVar = xvvarService.getVirtualVar(globalId);
			boolean accepted = this.returnDataTypes.contains(virtualVar.getReturnDataType());
			if (logger.isDebugEnabled() && !accepted) {
				logger.debug("Variabile {} eliminata dal filtro", globalId);
			}
			return accepted;
		} else {
			XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
			boolean accepted = this.returnDataTypes.contains(xvarService.getReturnDataType(globalId));
			if (logger.isDebugEnabled() && !accepted) {
				logger.debug("Variabile {} eliminata dal filtro", globalId);
			}
			return accepted;
		}
	}
	
	@Override
	public String toString() {
		// HashSet iteration order is unspecified, so the joined types may appear in any order.
		return "ReturnDataTypeFilter [returnDataTypes="
				+ StringUtils.join(returnDataTypes, ",") + "]";
	}
}

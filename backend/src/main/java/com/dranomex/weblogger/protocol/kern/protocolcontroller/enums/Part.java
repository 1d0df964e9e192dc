/*
 * Names the parts of a record and resolves a part name to its constant regardless of case, through
 * a map of lowercase names filled once when the class loads.
 */
package com.dranomex.weblogger.protocol.kern.protocolcontroller.enums;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum Part {
	ALL("ALL"), HEADER1("HEADER1"), HEADER2("HEADER2"), WEIGHTDATA("WEIGHTDATA"), WEIGHTUNIT("WEIGHTUNIT"), PCS("PCS");
	private static Map<String, Part> _map = new HashMap<String, Part>();

	static {
		for (Part p : values()) {
			_map.put(p.getPart().toLowerCase(), p);
		}
	}

	String part;

	Part(String part) {
		this.part = part;
	}

	public String getPart() {
		return this.part;
	}

	/**
	 * Blank input and unknown names both yield null; "WeightData" is lowercased to "weightdata"
	 * and finds WEIGHTDATA.
	 */
	public static Part getPartEnum(String part) {
		Part ret = null;
		if (!StringUtils.isBlank(part)) {
			ret = _map.get(part.toLowerCase());
		}
		return ret;
	}
}

/*
 * Command kinds an S7 variable can carry, each mapped to the exact label used in XML.
 */
package com.dranomex.weblogger.protocol.s7.schema.xmod;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "s7VariableCmd")
@XmlEnum
public enum S7VariableCmd {
	@XmlEnumValue("area")
	AREA("area"),
	@XmlEnumValue("plcStatus")
	PLC_STATUS("plcStatus");
	
	private final String value;	
	
	S7VariableCmd(String v) {
		this.value = v;
	}
	
	public String value() {
		return value;
	}
	
	/**
	 * Matches the XML label exactly, so "plcStatus" gives PLC_STATUS, while a constant name such
	 * as "PLC_STATUS", or null, throws IllegalArgumentException.
	 */
	public static S7VariableCmd fromValue(String v) {
		for (S7VariableCmd c : S7VariableCmd.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}

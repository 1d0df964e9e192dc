/*
 * Memory areas an S7 variable can address, each tied to the exact label written as its XML
 * attribute value.
 */
package com.dranomex.weblogger.protocol.s7.schema.xmod;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "s7Area")
@XmlEnum
public enum S7Area {
	@XmlEnumValue("Input")
	INPUT("Input"),
	@XmlEnumValue("Output")
	OUTPUT("Output"),
	@XmlEnumValue("Marker")
	MARKER("Marker"),
	@XmlEnumValue("Timer")
	TIMER("Timer"),
	@XmlEnumValue("Counter")
	COUNTER("Counter"),
	@XmlEnumValue("Data Block")
	DATA_BLOCK("Data Block");
	
	private final String value;	
	
	S7Area(String v) {
		this.value = v;
	}
	
	public String value() {
		return value;
	}
	
	/**
	 * Matches the label, not the constant name, and is case-sensitive, so "Data Block" gives
	 * DATA_BLOCK while "DATA_BLOCK" or null throws IllegalArgumentException.
	 */
	public static S7Area fromValue(String v) {
		for (S7Area c : S7Area.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}

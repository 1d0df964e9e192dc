/*
 * Data types an S7 variable may declare, written in XML by their constant names.
 */
package com.dranomex.weblogger.protocol.s7.schema.xmod;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "s7DataType")
@XmlEnum
public enum S7DataType {
	BOOL,
	BYTE, CHAR,
	WORD, INT,
	DWORD, DINT, REAL,
	STRING,
	DATE, TIME, DATE_AND_TIME;
	
	public String value() {
		return name();
	}

	/**
	 * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
	 * for null.
	 */
	public static S7DataType fromValue(String v) {
		return valueOf(v);
	}
}

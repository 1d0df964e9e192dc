package com.dranomex.weblogger.protocol.fins.schema.xmod;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FinsDataType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="FinsDataType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="BYTE"/>
 *     &lt;enumeration value="BOOLEAN"/>
 *     &lt;enumeration value="STRING"/>
 *     &lt;enumeration value="INT16"/>
 *     &lt;enumeration value="INT32"/>
 *     &lt;enumeration value="INT64"/>
 *     &lt;enumeration value="FLOAT"/>
 *     &lt;enumeration value="DOUBLE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "FinsDataType")
@XmlEnum
public enum FinsDataType {

	BYTE("BYTE"), BOOLEAN("BOOLEAN"), STRING("STRING"), @XmlEnumValue("INT16")
	INT_16(
			"INT16"), @XmlEnumValue("INT32") INT_32("INT32"), @XmlEnumValue("INT64") INT_64(
			"INT64"), FLOAT("FLOAT"), DOUBLE("DOUBLE");
	private final String value;

	FinsDataType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive. An unknown value, or null, ends the loop and throws
	 * IllegalArgumentException carrying that value as its message.
	 */
	public static FinsDataType fromValue(String v) {
		for (FinsDataType c : FinsDataType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}

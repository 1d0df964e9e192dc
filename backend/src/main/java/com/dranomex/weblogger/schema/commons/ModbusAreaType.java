package com.dranomex.weblogger.schema.commons;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for modbusAreaType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="modbusAreaType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Input"/>
 *     &lt;enumeration value="Discrete input"/>
 *     &lt;enumeration value="Holding"/>
 *     &lt;enumeration value="Coil"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "modbusAreaType")
@XmlEnum
public enum ModbusAreaType {

    /**
     * Each XmlEnumValue text must equal the constructor string, or the XML mapping and fromValue
     * disagree.
     */
    @XmlEnumValue("Input")
    INPUT("Input"),
    @XmlEnumValue("Discrete input")
    DISCRETE_INPUT("Discrete input"),
    @XmlEnumValue("Holding")
    HOLDING("Holding"),
    @XmlEnumValue("Coil")
    COIL("Coil");
    private final String value;

    ModbusAreaType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the display string, e.g. "Discrete input"; any other text,
     * null included, throws IllegalArgumentException carrying the input.
     */
    public static ModbusAreaType fromValue(String v) {
        for (ModbusAreaType c: ModbusAreaType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

/*
 * Maps the XML names of value types to constants. The numeric ones carry @XmlEnumValue because
 * their constant names gain an underscore, e.g. INT_8 stands for "INT8"; the rest match their
 * names.
 */
package com.dranomex.weblogger.protocol.similtext.schema.xmod;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Data type of the value carried by a byte packet variable.
 */
@XmlType(name = "stDataType")
@XmlEnum
public enum StDataType {

    BOOL("BOOL"),
    CHAR("CHAR"),
    @XmlEnumValue("INT8")
    INT_8("INT8"),
    @XmlEnumValue("UINT8")
    UINT_8("UINT8"),
    @XmlEnumValue("INT16")
    INT_16("INT16"),
    @XmlEnumValue("UINT16")
    UINT_16("UINT16"),
    @XmlEnumValue("INT32")
    INT_32("INT32"),
    @XmlEnumValue("UINT32")
    UINT_32("UINT32"),
    FLOAT("FLOAT"),
    DOUBLE("DOUBLE"),
    STRING("STRING");
    private final String value;

    StDataType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive scan over all constants: "UINT16" gives UINT_16, while "uint16",
     * "UINT_16" or null throw IllegalArgumentException carrying the input.
     */
    public static StDataType fromValue(String v) {
        for (StDataType c: StDataType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

/*
 * Maps the lower-case XML names of channel data formats to constants; every constant carries
 * @XmlEnumValue, since its Java name is upper-case.
 */
package com.dranomex.weblogger.protocol.smanet.schema.xmod;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Data format of a SMA-Net channel, as named in the xmod.
 */
@XmlType(name = "dataFormatType")
@XmlEnum
public enum DataFormatType {

    @XmlEnumValue("byte")
    BYTE("byte"),
    @XmlEnumValue("word")
    WORD("word"),
    @XmlEnumValue("dword")
    DWORD("dword"),
    @XmlEnumValue("float4")
    FLOAT_4("float4"),
    @XmlEnumValue("float8")
    FLOAT_8("float8"),
    @XmlEnumValue("array")
    ARRAY("array");
    private final String value;

    DataFormatType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive scan: "float8" gives FLOAT_8, while "FLOAT8", "float_8" or null throw
     * IllegalArgumentException with the input as message.
     */
    public static DataFormatType fromValue(String v) {
        for (DataFormatType c: DataFormatType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

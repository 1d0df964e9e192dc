package com.dranomex.weblogger.protocol.melsec.schema.xmod;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java per MelsecDataType.</p>
 * 
 * <p>Il seguente frammento di schema specifica il contenuto previsto contenuto in questa classe.</p>
 * <pre>
 * &lt;simpleType name="MelsecDataType">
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
@XmlType(name = "MelsecDataType")
@XmlEnum
public enum MelsecDataType {

    BYTE("BYTE"),
    BOOLEAN("BOOLEAN"),
    STRING("STRING"),
    @XmlEnumValue("INT16")
    INT_16("INT16"),
    @XmlEnumValue("INT32")
    INT_32("INT32"),
    @XmlEnumValue("INT64")
    INT_64("INT64"),
    FLOAT("FLOAT"),
    DOUBLE("DOUBLE");

    private final String value;

    MelsecDataType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the XML literal exactly and case-sensitively, so "INT16" gives INT_16 but "INT_16"
     * does not. Unknown text or null throws IllegalArgumentException.
     */
    public static MelsecDataType fromValue(String v) {
        for (MelsecDataType c: MelsecDataType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

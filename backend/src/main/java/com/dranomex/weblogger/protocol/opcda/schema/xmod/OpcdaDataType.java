package com.dranomex.weblogger.protocol.opcda.schema.xmod;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for opcdaDataType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="opcdaDataType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="BOOLEAN"/>
 *     &lt;enumeration value="SHORT"/>
 *     &lt;enumeration value="USHORT"/>
 *     &lt;enumeration value="LONG"/>
 *     &lt;enumeration value="ULONG"/>
 *     &lt;enumeration value="FLOAT"/>
 *     &lt;enumeration value="DOUBLE"/>
 *     &lt;enumeration value="CURRENCY"/>
 *     &lt;enumeration value="CHAR"/>
 *     &lt;enumeration value="BYTE"/>
 *     &lt;enumeration value="STRING"/>
 *     &lt;enumeration value="DATE"/>
 *     &lt;enumeration value="BOOLEANARRAY"/>
 *     &lt;enumeration value="SHORTARRAY"/>
 *     &lt;enumeration value="USHORTARRAY"/>
 *     &lt;enumeration value="LONGARRAY"/>
 *     &lt;enumeration value="ULONGARRAY"/>
 *     &lt;enumeration value="FLOATARRAY"/>
 *     &lt;enumeration value="DOUBLEARRAY"/>
 *     &lt;enumeration value="CURRENCYARRAY"/>
 *     &lt;enumeration value="CHARARRAY"/>
 *     &lt;enumeration value="BYTEARRAY"/>
 *     &lt;enumeration value="STRINGARRAY"/>
 *     &lt;enumeration value="DATEARRAY"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "opcdaDataType")
@XmlEnum
public enum OpcdaDataType {

    BOOLEAN,
    SHORT,
    USHORT,
    LONG,
    ULONG,
    FLOAT,
    DOUBLE,
    CURRENCY,
    CHAR,
    BYTE,
    STRING,
    DATE,
    BOOLEANARRAY,
    SHORTARRAY,
    USHORTARRAY,
    LONGARRAY,
    ULONGARRAY,
    FLOATARRAY,
    DOUBLEARRAY,
    CURRENCYARRAY,
    CHARARRAY,
    BYTEARRAY,
    STRINGARRAY,
    DATEARRAY;

    public String value() {
        return name();
    }

    /**
     * valueOf matches the exact, case-sensitive name. An unknown string throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static OpcdaDataType fromValue(String v) {
        return valueOf(v);
    }

}

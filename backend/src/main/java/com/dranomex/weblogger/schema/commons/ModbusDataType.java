package com.dranomex.weblogger.schema.commons;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The type of the data into the remote device
 * <p>
 * <p>Java class for modbusDataType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="modbusDataType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Boolean"/>
 *     &lt;enumeration value="Integer"/>
 *     &lt;enumeration value="Double Integer"/>
 *     &lt;enumeration value="Quad Integer"/>
 *     &lt;enumeration value="Float"/>
 *     &lt;enumeration value="Double Float"/>
 *     &lt;enumeration value="BCD"/>
 *     &lt;enumeration value="Double BCD"/>
 *     &lt;enumeration value="Char"/>
 *     &lt;enumeration value="Varchar"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "modbusDataType")
@XmlEnum
public enum ModbusDataType {

    /**
     * The XmlEnumValue text is what appears in XML, and it must match the constructor string used
     * by value and fromValue.
     */
    @XmlEnumValue("Boolean")
    BOOLEAN("Boolean"),
    @XmlEnumValue("Integer")
    INTEGER("Integer"),
    @XmlEnumValue("Double Integer")
    DOUBLE_INTEGER("Double Integer"),
    @XmlEnumValue("Quad Integer")
    QUAD_INTEGER("Quad Integer"),
    @XmlEnumValue("Float")
    FLOAT("Float"),
    @XmlEnumValue("Double Float")
    DOUBLE_FLOAT("Double Float"),
    /**
     * There is no XmlEnumValue here, so JAXB uses the constant name BCD, which equals the value
     * string; both mappings still agree.
     */
    BCD("BCD"),
    @XmlEnumValue("Double BCD")
    DOUBLE_BCD("Double BCD"),
    @XmlEnumValue("Char")
    CHAR("Char"),
    @XmlEnumValue("Varchar")
    VARCHAR("Varchar");
    private final String value;

    ModbusDataType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear scan with an exact, case-sensitive match on strings such as "Double Float"; unknown
     * text or null throws IllegalArgumentException.
     */
    public static ModbusDataType fromValue(String v) {
        for (ModbusDataType c: ModbusDataType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

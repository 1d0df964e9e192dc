/*
 * JAXB enum of the kinds of value a variable returns, with one XML name per constant.
 */
package com.dranomex.weblogger.schema.commons;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Kind of value a variable returns. The XML text is the constant name itself.
 */
@XmlType(name = "returnDataType")
@XmlEnum
public enum ReturnDataType {

    NUMERIC,
    BOOLEAN,
    STRING;

    public String value() {
        return name();
    }

    public static ReturnDataType fromValue(String v) {
        // Case-sensitive: an unknown or lower-case name such as "numeric" throws
        // IllegalArgumentException.
        return valueOf(v);
    }

}

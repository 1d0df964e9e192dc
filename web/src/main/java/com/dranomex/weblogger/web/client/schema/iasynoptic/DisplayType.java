/*
 * Maps the four display kinds to their XML text values. fromValue scans the constants in order and
 * returns the one whose text equals its argument exactly. Any other string, including null, makes
 * it throw IllegalArgumentException.
 */
package com.dranomex.weblogger.web.client.schema.iasynoptic;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "displayType")
@XmlEnum
public enum DisplayType {

    @XmlEnumValue("lamp")
    LAMP("lamp"),
    @XmlEnumValue("number")
    NUMBER("number"),
    @XmlEnumValue("button")
    BUTTON("button"),
    @XmlEnumValue("input")
    INPUT("input");
    private final String value;

    DisplayType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static DisplayType fromValue(String v) {
        for (DisplayType c: DisplayType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

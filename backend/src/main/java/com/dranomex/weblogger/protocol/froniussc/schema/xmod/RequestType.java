/*
 * Lists the ten request types current_0 to current_9 that the requestType attribute accepts, each
 * constant holding the exact string JAXB reads and writes in XML.
 */
package com.dranomex.weblogger.protocol.froniussc.schema.xmod;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "requestType")
@XmlEnum
public enum RequestType {

    @XmlEnumValue("current_0")
    CURRENT_0("current_0"),
    @XmlEnumValue("current_1")
    CURRENT_1("current_1"),
    @XmlEnumValue("current_2")
    CURRENT_2("current_2"),
    @XmlEnumValue("current_3")
    CURRENT_3("current_3"),
    @XmlEnumValue("current_4")
    CURRENT_4("current_4"),
    @XmlEnumValue("current_5")
    CURRENT_5("current_5"),
    @XmlEnumValue("current_6")
    CURRENT_6("current_6"),
    @XmlEnumValue("current_7")
    CURRENT_7("current_7"),
    @XmlEnumValue("current_8")
    CURRENT_8("current_8"),
    @XmlEnumValue("current_9")
    CURRENT_9("current_9");
    private final String value;

    RequestType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive scan over all ten constants; e.g. "current_3" gives CURRENT_3, while
     * "Current_3", an unknown string or null reach the throw, whose message is the input.
     */
    public static RequestType fromValue(String v) {
        for (RequestType c : RequestType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}

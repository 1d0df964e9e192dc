/*
 * Maps the two send frequencies to and from their attribute strings. The fromValue method matches
 * case-sensitively, so "Daily" or null throws IllegalArgumentException carrying the input.
 */
package com.dranomex.weblogger.web.client.schema.reports;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "sendFrequency")
@XmlEnum
public enum SendFrequency {

    @XmlEnumValue("daily")
    DAILY("daily"),
    @XmlEnumValue("monthly")
    MONTHLY("monthly");
    private final String value;

    SendFrequency(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static SendFrequency fromValue(String v) {
        for (SendFrequency c: SendFrequency.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

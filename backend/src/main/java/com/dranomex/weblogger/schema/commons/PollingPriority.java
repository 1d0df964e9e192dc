package com.dranomex.weblogger.schema.commons;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for pollingPriority.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="pollingPriority">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="HIGH_PRIORITY"/>
 *     &lt;enumeration value="MEDIUM_PRIORITY"/>
 *     &lt;enumeration value="LOW_PRIORITY"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "pollingPriority")
@XmlEnum
public enum PollingPriority {

    /**
     * The XML text is the constant name itself, so renaming a constant changes the documents this
     * type reads and writes.
     */
    HIGH_PRIORITY,
    MEDIUM_PRIORITY,
    LOW_PRIORITY;

    public String value() {
        return name();
    }

    /**
     * Delegates to valueOf, so only an exact constant name matches; unknown text throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static PollingPriority fromValue(String v) {
        return valueOf(v);
    }

}

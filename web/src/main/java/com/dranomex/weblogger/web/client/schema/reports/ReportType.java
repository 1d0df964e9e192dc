/*
 * Maps the three report kinds to and from their exact attribute strings. The fromValue method
 * scans the constants and matches case-sensitively.
 */
package com.dranomex.weblogger.web.client.schema.reports;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "reportType")
@XmlEnum
public enum ReportType {

    @XmlEnumValue("singleMeasure")
    SINGLE_MEASURE("singleMeasure"),
    @XmlEnumValue("timeCompare")
    TIME_COMPARE("timeCompare"),
    @XmlEnumValue("measureCompare")
    MEASURE_COMPARE("measureCompare");
    private final String value;

    ReportType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Unmatched input, including null or "SingleMeasure", throws IllegalArgumentException carrying
     * that input as its message.
     */
    public static ReportType fromValue(String v) {
        for (ReportType c: ReportType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

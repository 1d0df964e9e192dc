/*
 * Carries one active alarm as an immutable JSON bean: the constructor sets every field and only
 * getters follow. Each @JsonProperty renames a field in the output, and @JsonPropertyOrder fixes
 * the key order from id through onDate in a class that extends LinksData.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.sql.Timestamp;

@JsonPropertyOrder({"id", "eventId", "deviceName", "deviceSection", "measure", "description", "onDate"})
public class ActiveAlarmData extends LinksData {
    // The field alarmId and the getter getAlarmId share the implicit name alarmId, so Jackson
    // merges them into one property written under the key id.
    @JsonProperty("id")
    private final int alarmId;
    // Boxed Long, unlike the int alarmId, so a caller may pass null here.
    @JsonProperty("eventId")
    private final Long eventId;
    @JsonProperty("deviceName")
    private final String deviceName;
    @JsonProperty("deviceSection")
    private final String deviceSection;
    @JsonProperty("measure")
    private final String measure;
    @JsonProperty("description")
    private final String description;
    @JsonProperty("onDate")
    private final Timestamp onDate;

    public ActiveAlarmData(int alarmId, Long eventId, String deviceName, String deviceSection, String measure, String description, Timestamp onDate) {
        this.alarmId = alarmId;
        this.eventId = eventId;
        this.deviceName = deviceName;
        this.deviceSection = deviceSection;
        this.measure = measure;
        this.description = description;
        this.onDate = onDate;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSection() {
        return deviceSection;
    }

    public String getMeasure() {
        return measure;
    }

    public String getDescription() {
        return description;
    }

    public Timestamp getOnDate() {
        return onDate;
    }
}

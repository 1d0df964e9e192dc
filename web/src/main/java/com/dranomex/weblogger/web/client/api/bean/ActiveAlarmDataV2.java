/*
 * Holds the same active-alarm JSON bean as ActiveAlarmData, plus two flags, quality and alarmed,
 * that the constructor sets and setters can change later. The seven descriptive fields stay final.
 * Since quality and alarmed are missing from @JsonPropertyOrder, Jackson writes them after onDate,
 * following the listed keys.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.sql.Timestamp;

@JsonPropertyOrder({"id", "eventId", "deviceName", "deviceSection", "measure", "description", "onDate"})
public class ActiveAlarmDataV2 extends LinksData {
    // Field and getter getAlarmId merge by implicit name into the single key id.
    @JsonProperty("id")
    private final int alarmId;
    // Boxed Long and may be null, whereas alarmId is a primitive int and cannot be.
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
    // Not final, unlike the fields above, so setQuality can change it after construction and an
    // instance is therefore not immutable.
    @JsonProperty("quality")
    private boolean quality;
    // Also mutable through setAlarmed, so a caller can build an instance and then flip this flag
    // before it is written out.
    @JsonProperty("alarmed")
    private boolean alarmed;

    public ActiveAlarmDataV2(int alarmId, Long eventId, String deviceName, String deviceSection, String measure, String description, Timestamp onDate, boolean quality, boolean alarmed) {
        this.alarmId = alarmId;
        this.eventId = eventId;
        this.deviceName = deviceName;
        this.deviceSection = deviceSection;
        this.measure = measure;
        this.description = description;
        this.onDate = onDate;
        this.quality = quality;
        this.alarmed = alarmed;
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

    public boolean isQuality() {
        return quality;
    }

    public void setQuality(final boolean quality) {
        this.quality = quality;
    }

    public boolean isAlarmed() {
        return alarmed;
    }

    public void setAlarmed(final boolean alarmed) {
        this.alarmed = alarmed;
    }
}

/*
 * Carries one active event as a JSON bean whose identity and descriptive fields are final and
 * whose quality flag stays mutable through setQuality. @JsonPropertyOrder fixes the keys from id
 * to onDate; quality is not listed, so Jackson writes it after them.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.sql.Timestamp;

@JsonPropertyOrder({"id", "deviceName", "deviceSection", "measure", "description", "onDate"})
public class ActiveEventData extends LinksData {
    // Written under the key id; getEventId links to this field by its implicit name, so only one
    // id key is produced.
    @JsonProperty("id")
    private final int eventId;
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
    // The only non-final field: the constructor sets it and setQuality may overwrite it at any
    // later time.
    @JsonProperty("quality")
    private boolean quality;

    public ActiveEventData(int eventId, String deviceName, String deviceSection, String measure, 
            String description, Timestamp onDate, boolean quality) {
        this.eventId = eventId;
        this.deviceName = deviceName;
        this.deviceSection = deviceSection;
        this.measure = measure;
        this.description = description;
        this.onDate = onDate;
        this.quality = quality;
    }

    public int getEventId() {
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
}

/*
 * Carries one alarm-history entry as an immutable JSON bean: the constructor fills every final
 * field and only getters follow. It holds alarm and event identifiers, on and off timestamps,
 * device details, a list of referenced global ids, a map of measure values and an alarm value.
 * @JsonPropertyOrder controls the leading keys, and fields whose names are not in that list are
 * written after them.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

@JsonPropertyOrder({"alarmType", "alarmId", "snapshotGlobalIds", "eventId",
        "onDate", "offDate", "deviceName", "deviceSection", "description"})
public class AlarmHistoryData extends LinksData {
    @JsonProperty("alarmType")
    private final String alarmType;
    @JsonProperty("alarmId")
    private final Long alarmId;
    // The list is stored as passed and returned directly by getReferencedGlobalIds, so changes
    // made through any of those references show in this object.
    @JsonProperty("referencedGlobalIds")
    private final List<String> referencedGlobalIds;
    @JsonProperty("eventId")
    private final Long eventId;
    @JsonProperty("onDate")
    private final Timestamp onDate;
    @JsonProperty("offDate")
    private final Timestamp offDate;
    @JsonProperty("deviceName")
    private final String deviceName;
    @JsonProperty("deviceSection")
    private final String deviceSection;
    @JsonProperty("description")
    private final String description;
    // Declared as HashMap rather than Map, so callers must pass that concrete type; values are
    // Object, so Jackson serializes each entry by its runtime type.
    @JsonProperty("measureValues")
    private final HashMap<String, Object> measureValues;
    @JsonProperty("alarmValue")
    private final String alarmValue;

    // Parameter order differs from field order: measureValues and alarmValue come right after
    // referencedGlobalIds, before eventId, and swapping onDate with offDate, both Timestamp, still
    // compiles.
    public AlarmHistoryData(String alarmType, Long alarmId, List<String> referencedGlobalIds,
            HashMap<String, Object> measureValues, String alarmValue, Long eventId, Timestamp onDate, Timestamp offDate,
            String deviceName, String deviceSection, String description) {
        this.alarmType = alarmType;
        this.alarmId = alarmId;
        this.alarmValue = alarmValue;
        this.eventId = eventId;
        this.onDate = onDate;
        this.offDate = offDate;
        this.deviceName = deviceName;
        this.deviceSection = deviceSection;
        this.description = description;
        this.referencedGlobalIds = referencedGlobalIds;
        this.measureValues = measureValues;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public Long getAlarmId() {
        return alarmId;
    }

    public String getAlarmValue() {
        return alarmValue;
    }

    public Long getEventId() {
        return eventId;
    }

    public Timestamp getOnDate() {
        return onDate;
    }

    public Timestamp getOffDate() {
        return offDate;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSection() {
        return deviceSection;
    }

    public String getDescription() {
        return description;
    }
    
    public List<String> getReferencedGlobalIds() {
        return referencedGlobalIds;
    }

    public HashMap<String, Object> getMeasureValues() {
        return measureValues;
    }

}

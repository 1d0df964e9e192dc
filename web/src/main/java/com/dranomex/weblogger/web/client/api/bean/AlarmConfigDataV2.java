/*
 * Extends the alarm configuration of AlarmConfigData with a name and a snapshotGlobalIds string.
 * Its constructor takes condition and snapshotGlobalIds directly, so neither starts null unless
 * the caller passes null. The id, name, description and link are final; only snapshotGlobalIds and
 * condition keep setters.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.ws.rs.core.Link;

@JsonPropertyOrder({"id", "name", "description", "link", "snapshotGlobalIds", "condition"})
public class AlarmConfigDataV2 {
    @JsonProperty("id")
    private final int alarmId;
    @JsonProperty("name")
    private final String name;
    @JsonProperty("description")
    private final String description;
    @JsonProperty("link")
    private final Link currentDataLink;
    
    // Held as a single String here, while EventInfoData keeps snapshotGlobalIds as a List; the
    // text is stored exactly as given, with no parsing.
    @JsonProperty("snapshotGlobalIds")
    private String snapshotGlobalIds;
    
    @JsonProperty("condition")
    private String condition;

    public AlarmConfigDataV2(int alarmId, String name, String description, Link currentDataLink, String snapshotGlobalIds, String condition) {
        this.alarmId = alarmId;
        this.name = name;
        this.description = description;
        this.currentDataLink = currentDataLink;
        this.snapshotGlobalIds = snapshotGlobalIds;
        this.condition = condition;
    }

    public String getDescription() {
        return description;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public Link getCurrentDataLink() {
        return currentDataLink;
    }

    public String getSnapshotGlobalIds() {
        return snapshotGlobalIds;
    }

    public void setSnapshotGlobalIds(final String snapshotGlobalIds) {
        this.snapshotGlobalIds = snapshotGlobalIds;
    }
  
    // Read-only: name is final and has no setter.
    public String getName() {
        return name;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(final String condition) {
        this.condition = condition;
    }
}

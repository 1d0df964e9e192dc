/*
 * Gives an immutable alarm-state bean like AlarmValueData with an added snapshotGlobalIds string;
 * all four fields are final and set once by the constructor.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({"id", "quality", "alarmed"})
public class AlarmValueDataV2 extends LinksData {
    @JsonProperty("id")
    private final int alarmId;
    @JsonProperty("quality")
    private final boolean quality;
    @JsonProperty("alarmed")
    private final boolean alarmed;
    
    // Not named in @JsonPropertyOrder, so Jackson writes it after id, quality and alarmed; the
    // string is kept exactly as the caller passed it.
    @JsonProperty("snapshotGlobalIds")
    private final String snapshotGlobalIds;
    
    public AlarmValueDataV2(int alarmId, boolean quality, boolean alarmed, final String snapshotGlobalIds) {
        this.alarmId = alarmId;
        this.quality = quality;
        this.alarmed = alarmed;
        this.snapshotGlobalIds = snapshotGlobalIds;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public boolean isQuality() {
        return quality;
    }

    public boolean isAlarmed() {
        return alarmed;
    }

    public String getSnapshotGlobalIds() {
        return snapshotGlobalIds;
    }
}

/*
 * Gives an immutable JSON snapshot of one alarm's state: its id plus quality and alarmed flags,
 * written in that order. All three fields are final and set only by the constructor, so a changed
 * state needs a new instance.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({"id", "quality", "alarmed"})
public class AlarmValueData extends LinksData {
    @JsonProperty("id")
    private final int alarmId;
    @JsonProperty("quality")
    private final boolean quality;
    @JsonProperty("alarmed")
    private final boolean alarmed;

    public AlarmValueData(int alarmId, boolean quality, boolean alarmed) {
        this.alarmId = alarmId;
        this.quality = quality;
        this.alarmed = alarmed;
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

}

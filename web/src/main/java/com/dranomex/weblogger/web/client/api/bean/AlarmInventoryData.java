/*
 * Wraps one alarm id, written under the key id, in a LinksData subclass that cannot change once
 * built.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder("id")
public class AlarmInventoryData extends LinksData {

    @JsonProperty("id")
    private final int alarmId;

    public AlarmInventoryData(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getAlarmId() {
        return this.alarmId;
    }
}

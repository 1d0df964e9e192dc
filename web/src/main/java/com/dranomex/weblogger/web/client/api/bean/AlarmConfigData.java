/*
 * Describes one configured alarm for JSON output: id, description and a JAX-RS Link are fixed at
 * construction, while the condition text is left to setCondition. Keys follow the order id,
 * description, link, condition.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.ws.rs.core.Link;

@JsonPropertyOrder({"id", "description", "link", "condition"})
public class AlarmConfigData {
    @JsonProperty("id")
    private final int alarmId;
    @JsonProperty("description")
    private final String description;
    @JsonProperty("link")
    private final Link currentDataLink;
    
    // The constructor does not set this, so it stays null until setCondition is called.
    @JsonProperty("condition")
    private String condition;

    public AlarmConfigData(int alarmId, String description, Link currentDataLink) {
        this.alarmId = alarmId;
        this.description = description;
        this.currentDataLink = currentDataLink;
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

    public String getCondition() {
        return condition;
    }

    public void setCondition(final String condition) {
        this.condition = condition;
    }
}

/*
 * Built in two steps: the constructor fixes id and description, and setters fill the rest.
 * @JsonProperty on each field sets its JSON name, so variableId is written as id and
 * currentDataLink as link. Jackson applies the same rename to the matching getters.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.math.BigDecimal;

import javax.ws.rs.core.Link;

/**
 * Configuration of a variable: id, description, unit, limits, data type, section (block), category,
 * whether it can be written and raise alarms, and the link to its current value. Unset values are
 * left out of the JSON.
 */
@JsonPropertyOrder({"id", "description", "engUnit", "minimum", "maximum", "dataType", "section", "category",
        "writable", "alarmable", "link"})
public class VariableConfigData {
    @JsonProperty("id")
    private final int variableId;
    @JsonProperty("description")
    private final String description;
    @JsonProperty("engUnit")
    private String engUnit;
    // BigDecimal keeps the limits exact, with no binary rounding; each stays null until its setter
    // runs.
    @JsonProperty("minimum")
    private BigDecimal minimum;
    @JsonProperty("maximum")
    private BigDecimal maximum;
    // Data type, section and category are free text; nothing here checks them against a fixed
    // list.
    @JsonProperty("dataType")
    private String dataType;
    @JsonProperty("section")
    private String section;
    @JsonProperty("category")
    private String category;
    // The primitive flags start false, so a variable is read-only and raises no alarms until they
    // are set.
    @JsonProperty("writable")
    private boolean writable;
    @JsonProperty("alarmable")
    private boolean alarmable;
    // Stored as given, null until setCurrentDataLink is called.
    @JsonProperty("link")
    private Link currentDataLink;

    // Only id and description are required. Both are final and have no setters, so a different id
    // means a new object.
    public VariableConfigData(int variableId, String description) {
        this.variableId = variableId;
        this.description = description;
    }

    public int getVariableId() {
        return variableId;
    }

    public String getDescription() {
        return description;
    }

    public String getEngUnit() {
        return engUnit;
    }

    public void setEngUnit(String engUnit) {
        this.engUnit = engUnit;
    }

    public BigDecimal getMinimum() {
        return minimum;
    }

    public void setMinimum(BigDecimal minimum) {
        this.minimum = minimum;
    }

    public BigDecimal getMaximum() {
        return maximum;
    }

    public void setMaximum(BigDecimal maximum) {
        this.maximum = maximum;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public boolean isAlarmable() {
        return alarmable;
    }

    public void setAlarmable(boolean alarmable) {
        this.alarmable = alarmable;
    }

    public Link getCurrentDataLink() {
        return currentDataLink;
    }

    public void setCurrentDataLink(Link currentDataLink) {
        this.currentDataLink = currentDataLink;
    }
}

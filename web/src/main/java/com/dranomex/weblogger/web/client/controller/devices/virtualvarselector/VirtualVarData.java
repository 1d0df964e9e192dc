/*
 * Mutable bean for one virtual variable row in the selector. Configuration fields (label,
 * description, unit, range, return type, alarm and logging flags) are filled once when the list is
 * built. Value, quality, alarm state and update times are overwritten on each refresh from the
 * data buffer and alarm status, while checked tracks the user's selection. The full and filtered
 * lists of the selector data hold the same instances, so a change made through one list shows in
 * the other.
 */
package com.dranomex.weblogger.web.client.controller.devices.virtualvarselector;

import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.math.BigDecimal;
import java.util.Date;

public class VirtualVarData  {

    /**
     * Selection flag that starts false; it is set by the controller's update and check events,
     * never by the data refresh.
     */
    private boolean checked = false;

    /**
     * Key for lookup by exact string match in VirtualVarSelectorData.get, and the id used to read
     * the data buffer and alarm status.
     */
    private String globalId;

    /**
     * Display name used both for sorting the grid and for case-insensitive name filtering; it must
     * not be null, since both call methods on it.
     */
    private String label;

    private String description;

    /**
     * Latest value read from the data buffer; its runtime type is not fixed here.
     */
    private Object value;

    private String engUnit;

    /**
     * Stays null when the configuration lookup finds no entry for the globalId, and likewise for
     * maximum.
     */
    private BigDecimal minimum;

    private BigDecimal maximum;

    /**
     * Copied from the buffered data on each refresh.
     */
    private boolean quality;

    /**
     * Per-variable time; the selector data keeps the most recent of these across all variables for
     * the title label.
     */
    private Date lastUpdateTime;

    private Date lastValidUpdateTime;

    /**
     * True when at least one configured alarm is enabled; alarmsConfigured is true when any alarm
     * exists at all, enabled or not.
     */
    private boolean alarmsEnabled;

    private boolean alarmsConfigured;

    /**
     * Current alarm state, refreshed from the alarm status on every update.
     */
    private boolean alarmed;

    /**
     * Taken once from the variable's database logging setting when the row is created.
     */
    private boolean loggingEnabled;

	private ReturnDataType returnDataType;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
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

    public boolean isQuality() {
        return quality;
    }

    public void setQuality(boolean quality) {
        this.quality = quality;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public Date getLastValidUpdateTime() {
        return lastValidUpdateTime;
    }

    public void setLastValidUpdateTime(Date lastValidUpdateTime) {
        this.lastValidUpdateTime = lastValidUpdateTime;
    }

    public boolean isAlarmsEnabled() {
        return alarmsEnabled;
    }

    public void setAlarmsEnabled(boolean alarmsEnabled) {
        this.alarmsEnabled = alarmsEnabled;
    }

    public boolean isAlarmsConfigured() {
        return alarmsConfigured;
    }

    public void setAlarmsConfigured(boolean alarmsConfigured) {
        this.alarmsConfigured = alarmsConfigured;
    }

    public boolean isAlarmed() {
        return alarmed;
    }

    public void setAlarmed(boolean alarmed) {
        this.alarmed = alarmed;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }


    public ReturnDataType getReturnDataType() {
		return returnDataType;
	}

	public void setReturnDataType(ReturnDataType returnDataType) {
		this.returnDataType = returnDataType;
	}

}

/*
 * Holds one entry of the data array in the real-time JSON reply, filled by Gson through the
 * @SerializedName keys and read by the controller's Groovy commands through these getters. Fields
 * typed Object accept whatever JSON type arrives, while Integer, Double and String fields fix the
 * type, so a mismatching value makes the whole reply fail to parse. Getters and setters store and
 * return references unchanged. equals, hashCode and toString each cover all 21 fields through the
 * commons-lang builders, so a new field must be added to all three to keep them consistent.
 */
package com.dranomex.weblogger.protocol.printos.responsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class Datum {

    @SerializedName("pressName")
    @Expose
    private String pressName;
    /**
     * Declared as Object, so Gson picks the Java type from the JSON: a string becomes String, a
     * number Double, an object a map and an array a list.
     */
    @SerializedName("pressState")
    @Expose
    private Object pressState;
    /**
     * A whole number such as 3 arrives here as the Double 3.0, so a NUMERIC conversion of it
     * yields 3.0 rather than 3.
     */
    @SerializedName("jobsInQueue")
    @Expose
    private Object jobsInQueue;
    /**
     * Stays null when the reply has no substrates key; an empty JSON array gives an empty list
     * instead.
     */
    @SerializedName("substrates")
    @Expose
    private List<Substrate> substrates = null;
    /**
     * Integer rejects a fractional JSON value such as 2.5 with a parse error, which makes the
     * controller skip that variable's whole reply.
     */
    @SerializedName("printedJobs")
    @Expose
    private Integer printedJobs;
    /**
     * Kept in whatever shape the reply sends; a command reading inside it must know that shape.
     */
    @SerializedName("sheets")
    @Expose
    private Object sheets;
    /**
     * Same Integer rule as printedJobs; a missing key leaves null, not 0.
     */
    @SerializedName("timeToCompletePendingJobs")
    @Expose
    private Integer timeToCompletePendingJobs;
    /**
     * A JSON null and an absent key both leave this null.
     */
    @SerializedName("operatorName")
    @Expose
    private Object operatorName;
    /**
     * Parsed into ShiftDataRespond by the same key mapping; a JSON null leaves it null.
     */
    @SerializedName("shiftDataRespond")
    @Expose
    private ShiftDataRespond shiftDataRespond;
    /**
     * The Object fields from here to lastTimeStateChanged take their Java type from each reply, so
     * it can differ between polls.
     */
    @SerializedName("colorTestScore")
    @Expose
    private Object colorTestScore;
    @SerializedName("maintenanceStatus")
    @Expose
    private Object maintenanceStatus;
    @SerializedName("version")
    @Expose
    private Object version;
    @SerializedName("model")
    @Expose
    private Object model;
    @SerializedName("lastTimeStateChanged")
    @Expose
    private Object lastTimeStateChanged;
    /**
     * Double accepts integer and fractional JSON numbers alike, e.g. 7 becomes 7.0.
     */
    @SerializedName("value")
    @Expose
    private Double value;
    /**
     * These installation totals are Object, so a number is held as a Double and a count above 2^53
     * can lose its last digits.
     */
    @SerializedName("totalImpsSinceInstallation")
    @Expose
    private Object totalImpsSinceInstallation;
    @SerializedName("totalPrintedImpsSinceInstallation")
    @Expose
    private Object totalPrintedImpsSinceInstallation;
    @SerializedName("totalPrintedSheetsSinceInstallation")
    @Expose
    private Object totalPrintedSheetsSinceInstallation;
    @SerializedName("totalPrintedMetersSinceInstallation")
    @Expose
    private Object totalPrintedMetersSinceInstallation;
    @SerializedName("totalPrintedSquareMetersSinceInstallation")
    @Expose
    private Object totalPrintedSquareMetersSinceInstallation;
    /**
     * Same Double handling as value; null when the key is absent.
     */
    @SerializedName("meters")
    @Expose
    private Double meters;

    /**
     * No args constructor for use in serialization
     * 
     */
    public Datum() {
    }

    /**
     * Arguments are assigned in declaration order; many neighbours share the Object or Double
     * type, so swapping two of them compiles without warning.
     */
    public Datum(String pressName, Object pressState, Object jobsInQueue, List<Substrate> substrates, Integer printedJobs, Object sheets, Integer timeToCompletePendingJobs, Object operatorName, ShiftDataRespond shiftDataRespond, Object colorTestScore, Object maintenanceStatus, Object version, Object model, Object lastTimeStateChanged, Double value, Object totalImpsSinceInstallation, Object totalPrintedImpsSinceInstallation, Object totalPrintedSheetsSinceInstallation, Object totalPrintedMetersSinceInstallation, Object totalPrintedSquareMetersSinceInstallation, Double meters) {
        super();
        this.pressName = pressName;
        this.pressState = pressState;
        this.jobsInQueue = jobsInQueue;
        this.substrates = substrates;
        this.printedJobs = printedJobs;
        this.sheets = sheets;
        this.timeToCompletePendingJobs = timeToCompletePendingJobs;
        this.operatorName = operatorName;
        this.shiftDataRespond = shiftDataRespond;
        this.colorTestScore = colorTestScore;
        this.maintenanceStatus = maintenanceStatus;
        this.version = version;
        this.model = model;
        this.lastTimeStateChanged = lastTimeStateChanged;
        this.value = value;
        this.totalImpsSinceInstallation = totalImpsSinceInstallation;
        this.totalPrintedImpsSinceInstallation = totalPrintedImpsSinceInstallation;
        this.totalPrintedSheetsSinceInstallation = totalPrintedSheetsSinceInstallation;
        this.totalPrintedMetersSinceInstallation = totalPrintedMetersSinceInstallation;
        this.totalPrintedSquareMetersSinceInstallation = totalPrintedSquareMetersSinceInstallation;
        this.meters = meters;
    }

    /**
     * 
     * @return
     *     The pressName
     */
    public String getPressName() {
        return pressName;
    }

    /**
     * 
     * @param pressName
     *     The pressName
     */
    public void setPressName(String pressName) {
        // Setters replace the field without checks; null is accepted.
        this.pressName = pressName;
    }

    /**
     * 
     * @return
     *     The pressState
     */
    public Object getPressState() {
        // Callers must test the runtime type before use: String, Double, Boolean, map, list or
        // null.
        return pressState;
    }

    /**
     * 
     * @param pressState
     *     The pressState
     */
    public void setPressState(Object pressState) {
        // Any object can be stored here; equals later compares it with that object's own equals.
        this.pressState = pressState;
    }

    /**
     * 
     * @return
     *     The jobsInQueue
     */
    public Object getJobsInQueue() {
        return jobsInQueue;
    }

    /**
     * 
     * @param jobsInQueue
     *     The jobsInQueue
     */
    public void setJobsInQueue(Object jobsInQueue) {
        this.jobsInQueue = jobsInQueue;
    }

    /**
     * 
     * @return
     *     The substrates
     */
    public List<Substrate> getSubstrates() {
        // Returns the held list itself, not a copy, so changes made through it alter this Datum
        // and its hash code.
        return substrates;
    }

    /**
     * 
     * @param substrates
     *     The substrates
     */
    public void setSubstrates(List<Substrate> substrates) {
        // Stores the caller's list reference, so later changes by the caller show up here.
        this.substrates = substrates;
    }

    /**
     * 
     * @return
     *     The printedJobs
     */
    public Integer getPrintedJobs() {
        // Null when the key is absent, so unboxing the result to int throws NullPointerException.
        return printedJobs;
    }

    /**
     * 
     * @param printedJobs
     *     The printedJobs
     */
    public void setPrintedJobs(Integer printedJobs) {
        this.printedJobs = printedJobs;
    }

    /**
     * 
     * @return
     *     The sheets
     */
    public Object getSheets() {
        return sheets;
    }

    /**
     * 
     * @param sheets
     *     The sheets
     */
    public void setSheets(Object sheets) {
        this.sheets = sheets;
    }

    /**
     * 
     * @return
     *     The timeToCompletePendingJobs
     */
    public Integer getTimeToCompletePendingJobs() {
        return timeToCompletePendingJobs;
    }

    /**
     * 
     * @param timeToCompletePendingJobs
     *     The timeToCompletePendingJobs
     */
    public void setTimeToCompletePendingJobs(Integer timeToCompletePendingJobs) {
        this.timeToCompletePendingJobs = timeToCompletePendingJobs;
    }

    /**
     * 
     * @return
     *     The operatorName
     */
    public Object getOperatorName() {
        return operatorName;
    }

    /**
     * 
     * @param operatorName
     *     The operatorName
     */
    public void setOperatorName(Object operatorName) {
        this.operatorName = operatorName;
    }

    /**
     * 
     * @return
     *     The shiftDataRespond
     */
    public ShiftDataRespond getShiftDataRespond() {
        // May be null; check before reading its fields.
        return shiftDataRespond;
    }

    /**
     * 
     * @param shiftDataRespond
     *     The shiftDataRespond
     */
    public void setShiftDataRespond(ShiftDataRespond shiftDataRespond) {
        this.shiftDataRespond = shiftDataRespond;
    }

    /**
     * 
     * @return
     *     The colorTestScore
     */
    public Object getColorTestScore() {
        return colorTestScore;
    }

    /**
     * 
     * @param colorTestScore
     *     The colorTestScore
     */
    public void setColorTestScore(Object colorTestScore) {
        this.colorTestScore = colorTestScore;
    }

    /**
     * 
     * @return
     *     The maintenanceStatus
     */
    public Object getMaintenanceStatus() {
        return maintenanceStatus;
    }

    /**
     * 
     * @param maintenanceStatus
     *     The maintenanceStatus
     */
    public void setMaintenanceStatus(Object maintenanceStatus) {
        this.maintenanceStatus = maintenanceStatus;
    }

    /**
     * 
     * @return
     *     The version
     */
    public Object getVersion() {
        return version;
    }

    /**
     * 
     * @param version
     *     The version
     */
    public void setVersion(Object version) {
        this.version = version;
    }

    /**
     * 
     * @return
     *     The model
     */
    public Object getModel() {
        return model;
    }

    /**
     * 
     * @param model
     *     The model
     */
    public void setModel(Object model) {
        this.model = model;
    }

    /**
     * 
     * @return
     *     The lastTimeStateChanged
     */
    public Object getLastTimeStateChanged() {
        return lastTimeStateChanged;
    }

    /**
     * 
     * @param lastTimeStateChanged
     *     The lastTimeStateChanged
     */
    public void setLastTimeStateChanged(Object lastTimeStateChanged) {
        this.lastTimeStateChanged = lastTimeStateChanged;
    }

    /**
     * 
     * @return
     *     The value
     */
    public Double getValue() {
        // Null when the key is absent; a command that returns it unchanged produces no DeviceData,
        // because the controller drops null results.
        return value;
    }

    /**
     * 
     * @param value
     *     The value
     */
    public void setValue(Double value) {
        this.value = value;
    }

    /**
     * 
     * @return
     *     The totalImpsSinceInstallation
     */
    public Object getTotalImpsSinceInstallation() {
        // Converting a Double here to BigDecimal through toString still works for large values:
        // 15000000.0 prints as "1.5E7", which BigDecimal accepts.
        return totalImpsSinceInstallation;
    }

    /**
     * 
     * @param totalImpsSinceInstallation
     *     The totalImpsSinceInstallation
     */
    public void setTotalImpsSinceInstallation(Object totalImpsSinceInstallation) {
        this.totalImpsSinceInstallation = totalImpsSinceInstallation;
    }

    /**
     * 
     * @return
     *     The totalPrintedImpsSinceInstallation
     */
    public Object getTotalPrintedImpsSinceInstallation() {
        return totalPrintedImpsSinceInstallation;
    }

    /**
     * 
     * @param totalPrintedImpsSinceInstallation
     *     The totalPrintedImpsSinceInstallation
     */
    public void setTotalPrintedImpsSinceInstallation(Object totalPrintedImpsSinceInstallation) {
        this.totalPrintedImpsSinceInstallation = totalPrintedImpsSinceInstallation;
    }

    /**
     * 
     * @return
     *     The totalPrintedSheetsSinceInstallation
     */
    public Object getTotalPrintedSheetsSinceInstallation() {
        return totalPrintedSheetsSinceInstallation;
    }

    /**
     * 
     * @param totalPrintedSheetsSinceInstallation
     *     The totalPrintedSheetsSinceInstallation
     */
    public void setTotalPrintedSheetsSinceInstallation(Object totalPrintedSheetsSinceInstallation) {
        this.totalPrintedSheetsSinceInstallation = totalPrintedSheetsSinceInstallation;
    }

    /**
     * 
     * @return
     *     The totalPrintedMetersSinceInstallation
     */
    public Object getTotalPrintedMetersSinceInstallation() {
        return totalPrintedMetersSinceInstallation;
    }

    /**
     * 
     * @param totalPrintedMetersSinceInstallation
     *     The totalPrintedMetersSinceInstallation
     */
    public void setTotalPrintedMetersSinceInstallation(Object totalPrintedMetersSinceInstallation) {
        this.totalPrintedMetersSinceInstallation = totalPrintedMetersSinceInstallation;
    }

    /**
     * 
     * @return
     *     The totalPrintedSquareMetersSinceInstallation
     */
    public Object getTotalPrintedSquareMetersSinceInstallation() {
        return totalPrintedSquareMetersSinceInstallation;
    }

    /**
     * 
     * @param totalPrintedSquareMetersSinceInstallation
     *     The totalPrintedSquareMetersSinceInstallation
     */
    public void setTotalPrintedSquareMetersSinceInstallation(Object totalPrintedSquareMetersSinceInstallation) {
        this.totalPrintedSquareMetersSinceInstallation = totalPrintedSquareMetersSinceInstallation;
    }

    /**
     * 
     * @return
     *     The meters
     */
    public Double getMeters() {
        return meters;
    }

    /**
     * 
     * @param meters
     *     The meters
     */
    public void setMeters(Double meters) {
        this.meters = meters;
    }

    @Override
    public String toString() {
        // Substrates print through Substrate's inherited toString, so each shows as class name and
        // hash.
        return new ToStringBuilder(this).append("pressName", pressName).append("pressState", pressState).append("jobsInQueue", jobsInQueue).append("substrates", substrates).append("printedJobs", printedJobs).append("sheets", sheets).append("timeToCompletePendingJobs", timeToCompletePendingJobs).append("operatorName", operatorName).append("shiftDataRespond", shiftDataRespond).append("colorTestScore", colorTestScore).append("maintenanceStatus", maintenanceStatus).append("version", version).append("model", model).append("lastTimeStateChanged", lastTimeStateChanged).append("value", value).append("totalImpsSinceInstallation", totalImpsSinceInstallation).append("totalPrintedImpsSinceInstallation", totalPrintedImpsSinceInstallation).append("totalPrintedSheetsSinceInstallation", totalPrintedSheetsSinceInstallation).append("totalPrintedMetersSinceInstallation", totalPrintedMetersSinceInstallation).append("totalPrintedSquareMetersSinceInstallation", totalPrintedSquareMetersSinceInstallation).append("meters", meters).toString();
    }

    @Override
    public int hashCode() {
        // Field order here differs from declaration order; that changes the hash value but not
        // consistency, as long as equals uses the same field set.
        return new HashCodeBuilder().append(printedJobs).append(timeToCompletePendingJobs).append(totalImpsSinceInstallation).append(totalPrintedSquareMetersSinceInstallation).append(pressName).append(pressState).append(operatorName).append(version).append(meters).append(maintenanceStatus).append(sheets).append(colorTestScore).append(totalPrintedImpsSinceInstallation).append(totalPrintedSheetsSinceInstallation).append(shiftDataRespond).append(totalPrintedMetersSinceInstallation).append(substrates).append(model).append(lastTimeStateChanged).append(jobsInQueue).append(value).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // The same instance returns true before any field is compared.
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if ((other instanceof Datum) == false) {
            return false;
        }
        Datum rhs = ((Datum) other);
        // Each pair is compared with equals, so Double fields treat NaN as equal to NaN. Substrate
        // keeps identity equality, so two separately parsed Datums with non-empty substrates lists
        // are never equal.
        return new EqualsBuilder().append(printedJobs, rhs.printedJobs).append(timeToCompletePendingJobs, rhs.timeToCompletePendingJobs).append(totalImpsSinceInstallation, rhs.totalImpsSinceInstallation).append(totalPrintedSquareMetersSinceInstallation, rhs.totalPrintedSquareMetersSinceInstallation).append(pressName, rhs.pressName).append(pressState, rhs.pressState).append(operatorName, rhs.operatorName).append(version, rhs.version).append(meters, rhs.meters).append(maintenanceStatus, rhs.maintenanceStatus).append(sheets, rhs.sheets).append(colorTestScore, rhs.colorTestScore).append(totalPrintedImpsSinceInstallation, rhs.totalPrintedImpsSinceInstallation).append(totalPrintedSheetsSinceInstallation, rhs.totalPrintedSheetsSinceInstallation).append(shiftDataRespond, rhs.shiftDataRespond).append(totalPrintedMetersSinceInstallation, rhs.totalPrintedMetersSinceInstallation).append(substrates, rhs.substrates).append(model, rhs.model).append(lastTimeStateChanged, rhs.lastTimeStateChanged).append(jobsInQueue, rhs.jobsInQueue).append(value, rhs.value).isEquals();
    }

}

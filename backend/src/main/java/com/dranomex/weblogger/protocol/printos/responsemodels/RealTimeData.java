/*
 * Root object of the real-time JSON reply: Gson fills data and unitSystem from keys of the same
 * names, and the controller binds the parsed instance as RealTimeData for each variable's Groovy
 * command. Equality and hashing cover both fields.
 */
package com.dranomex.weblogger.protocol.printos.responsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class RealTimeData {

    /**
     * Null when the reply lacks a data key, so a command indexing into it must handle that case.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;
    /**
     * Kept as the raw string from the reply; nothing in this class converts Datum values by it.
     */
    @SerializedName("unitSystem")
    @Expose
    private String unitSystem;

    /**
     * No args constructor for use in serialization
     * 
     */
    public RealTimeData() {
    }

    public RealTimeData(List<Datum> data, String unitSystem) {
        super();
        this.data = data;
        this.unitSystem = unitSystem;
    }

    /**
     * 
     * @return
     *     The data
     */
    public List<Datum> getData() {
        // Returns the held list itself, not a copy.
        return data;
    }

    /**
     * 
     * @param data
     *     The data
     */
    public void setData(List<Datum> data) {
        this.data = data;
    }

    /**
     * 
     * @return
     *     The unitSystem
     */
    public String getUnitSystem() {
        return unitSystem;
    }

    /**
     * 
     * @param unitSystem
     *     The unitSystem
     */
    public void setUnitSystem(String unitSystem) {
        this.unitSystem = unitSystem;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("data", data).append("unitSystem", unitSystem).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(data).append(unitSystem).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof RealTimeData) == false) {
            return false;
        }
        RealTimeData rhs = ((RealTimeData) other);
        // Equal lists need equal Datum entries in the same order.
        return new EqualsBuilder().append(data, rhs.data).append(unitSystem, rhs.unitSystem).isEquals();
    }

}

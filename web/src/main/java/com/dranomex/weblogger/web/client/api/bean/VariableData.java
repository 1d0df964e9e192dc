package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Datatype that stores all the data associated with a device variable
 * 
 */
@JsonPropertyOrder({ "devId", "id", "value", "decodedValue", "timestamp", "quality"})
public class VariableData
{
	// Set only by the constructors that take devId, and null otherwise.
	@JsonProperty("devId")
	private Integer devId;
	
    // ------------------------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------------------------

	@JsonProperty("id")
    private Integer  variableId;

	// Untyped, so its JSON form depends on the runtime type of whatever is stored.
	private Object value;
	
	// Set only by the constructors that take decodedValue or by its setter, and null otherwise.
	private String decodedValue;
	

	// Written to JSON even when null. The constructors never leave it null, because a missing Date
	// becomes an empty string.
	@JsonInclude(JsonInclude.Include.ALWAYS)
	private String   timestamp;
    
    // Primitive, so the no-argument constructor leaves it false.
    private boolean quality;
    
    
    // ------------------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------------------
    
    /**
     * Simple constructor Dataype constructor
     */
    public VariableData() 
    {
    }

    /**
     * Constructor Dataype constructor
     * 
     * @param variableId The {@link Integer} representing the id of the device variable
     * @param value The {@link Object} representing the variable value    
     * @param timestamp The {@link Date} representing the variable last update
     * @param quality The {@link boolean} representing the quality of the variable
     * @param UTC The {@link boolean} representing the timezone of the timestamp
     */
    public VariableData(Integer variableId, Object value, Date timestamp, boolean quality, boolean UTC) 
    {
        // Setting the fields
        this.variableId = variableId;
        this.value      = value;
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe. The Z
        // pattern gives an offset without a colon, e.g. +0000 in UTC or +0100 for a zone one hour
        // ahead of it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // When UTC is false the formatter keeps the JVM default time zone, so the same instant can
        // produce different strings on hosts set to different zones.
        if(UTC)
        	formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A null Date becomes an empty string rather than null, so clients see an empty timestamp
        // value.
        this.timestamp = (timestamp!=null) ? formatter.format(timestamp) : "";
        this.quality=quality;
    }

    
    /**
     * Constructor Dataype constructor
     * 
     * @param devId The {@link Integer} representing the id of the device
     * @param variableId The {@link Integer} representing the id of the device variable
     * @param value The {@link Object} representing the variable value    
     * @param timestamp The {@link Date} representing the variable last update
     * @param quality The {@link boolean} representing the quality of the variable
     * @param UTC The {@link boolean} representing the timezone of the timestamp
     */
    public VariableData(Integer devId, Integer variableId, Object value, Date timestamp, boolean quality, boolean UTC) 
    {
        // Setting the fields
        this.devId = devId;
    	this.variableId = variableId;
        this.value      = value;
        // Same timestamp formatting and null handling as the constructor above.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        if(UTC)
        	formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.timestamp = (timestamp!=null) ? formatter.format(timestamp) : "";
        this.quality=quality;
    }

    
    /**
     * Full Datatype constructor
     * 
     * @param variableId The {@link Integer} representing the id of the device variable
     * @param value The {@link Object} representing the variable value    
     * @param decodedValue The {@link String} representing the decoded value, if any (no native conversion is possible)
     * @param timestamp The {@link Date} representing the last update
     * @param quality The {@link boolean} representing the quality of the variable
     * @param UTC The {@link boolean} representing the timezone of the timestamp
     */
    public VariableData(Integer variableId, Object value, String decodedValue,Date timestamp, boolean quality, boolean UTC) 
    {
    	// setting the fields
    	this.variableId = variableId;
        this.value      = value;
        this.decodedValue      = decodedValue;
        // Same timestamp formatting and null handling as the constructors above.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        if(UTC)
        	formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.timestamp = (timestamp!=null) ? formatter.format(timestamp) : "";
        this.quality=quality;
    }    
    
    /**
     * Full Datatype  constructor
     * 
     * @param devId The {@link Integer} representing the id of the device
     * @param variableId The {@link Integer} representing the id of the device variable
     * @param value The {@link Object} representing the variable value    
     * @param decodedValue The {@link String} representing the decoded value, if any (no native conversion is possible)
     * @param timestamp The {@link Date} representing the last update
     * @param quality The {@link boolean} representing the quality of the variable
     * @param UTC The {@link boolean} representing the timezone of the timestamp
     */
    public VariableData(Integer devId, Integer variableId, Object value, String decodedValue,Date timestamp, boolean quality, boolean UTC) 
    {
    	// setting the fields
    	this.devId = devId;
    	this.variableId = variableId;
        this.value      = value;
        this.decodedValue      = decodedValue;
        // Same timestamp formatting and null handling as the constructors above.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        if(UTC)
        	formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.timestamp = (timestamp!=null) ? formatter.format(timestamp) : "";
        this.quality=quality;
    }
    
    // ------------------------------------------------------------------------------------------
    // public methods
    // ------------------------------------------------------------------------------------------

    /**
     * Gets the variable value
     * 
     * @return The {@link Object} representing the variable value
     */
    public Object getValue() 
    {
        return (value);
    }

    
    /**
     * Gets the variable last update
     * 
     * @return The {@link String} representing the formatted variable last update
     */
    public String getTimestamp() 
    {
        return (timestamp);
    }

    
    /**
     * Sets the variable value
     * 
     * @param value The {@link Object} representing the variable value
     */
    public void setValue(Object value) 
    {
        this.value = value;
    }
    
    
    /**
     * Sets the variable last update
     * 
     * @param timestamp The {@link String} representing the formatted variable last update
     */
    public void setTimestamp(String timestamp) 
    {
        // Takes an already formatted string. It is not checked against the constructor pattern, so
        // any text, including null, is stored.
        this.timestamp = timestamp;
    }

    
    /**
     * Gets the variable id
     * 
     * @return The {@link Integer} representing the variable id
     */
    public Integer getVariableId() 
    {
        return (variableId);
    }

    
    /**
     * Sets the variable id
     * 
     * @param variableId The {@link Integer} representing the variable id
     */
    public void setVariableId(Integer variableId) 
    {
        this.variableId = variableId;
    }


	public String getDecodedValue() {
		return decodedValue;
	}


	public void setDecodedValue(String decodedValue) {
		this.decodedValue = decodedValue;
	}


	public boolean isQuality() {
		return quality;
	}


	public void setQuality(boolean quality) {
		this.quality = quality;
	}

}

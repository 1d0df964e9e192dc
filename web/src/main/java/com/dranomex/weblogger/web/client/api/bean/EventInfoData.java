/*
 * Carries one event's configuration in both directions of JSON: the no-argument constructor and a
 * setter for every field let Jackson build it from input, and the full constructor lets code build
 * it for output. It holds the event id and name, a condition string, on and off delays, a type,
 * snapshot global ids, and a comparison operator with a numeric and a boolean compare value. Every
 * field is mutable.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.math.BigDecimal;
import java.util.List;

@JsonPropertyOrder({"eventId", "eventName", "condition", "delayOn", "delayOff", "type", "snapshotGlobalIds", "comparisonOperator", "numericCompareValue", "booleanCompareValue"})
public class EventInfoData {

	@JsonProperty("eventName")
	private String eventName;
	@JsonProperty("condition")
	private String condition;
	// Primitive ints, so a JSON body that omits delayOn or delayOff leaves them at 0 rather than
	// null.
	@JsonProperty("delayOn")
	private int delayOn;
	@JsonProperty("delayOff")
	private int delayOff;
	@JsonProperty("eventId")
	private int eventId;
        @JsonProperty("type")
        private String type;
        
        // Stored by reference from the constructor or setter, and null until one of them supplies
        // a list.
        @JsonProperty("snapshotGlobalIds")
        private List<String> snapshotGlobalIds;
        @JsonProperty("comparisonOperator")
        private String comparisonOperator;
        // Both compare values are nullable objects, so either or both may be absent; nothing in
        // this class checks which one is set.
        @JsonProperty("numericCompareValue")
        private BigDecimal numericCompareValue;
        @JsonProperty("booleanCompareValue")
        private Boolean booleanCompareValue;
        
        
	// Jackson needs this when reading JSON into the class; all references start null and the int
	// fields start at 0.
	public EventInfoData() {
	}
	
	// Argument order differs from the JSON key order: eventId is the fifth argument here but the
	// first key written.
	public EventInfoData(String eventName, String condition, int delayOn, int delayOff, int eventId, String type, 
            List<String> snapshotGlobalIds, String comparisonOperator, BigDecimal numericCompareValue, Boolean booleanCompareValue) {
		this.eventName = eventName;
		this.condition = condition;
		this.delayOn = delayOn;
		this.delayOff = delayOff;
		this.eventId = eventId;
                this.type = type;
                this.snapshotGlobalIds = snapshotGlobalIds;
                this.comparisonOperator = comparisonOperator;
                this.numericCompareValue = numericCompareValue;
                this.booleanCompareValue = booleanCompareValue;
	}	
	
	public String getEventName() {
	  return this.eventName;
	}	
	
	public void setEventName(String value) {
	  this.eventName = value;
	}		

	public String getCondition() {
		return this.condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getDelayOn() {
		return this.delayOn;
	}

	public void setDelayOn(int delayOn) {
		this.delayOn = delayOn;
	}

	public int getDelayOff() {
		return this.delayOff;
	}

	public void setDelayOff(int delayOff) {
		this.delayOff = delayOff;
	}

	public int getEventId() {
		return this.eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
        
        public List<String> getSnapshotGlobalIds() {
		return this.snapshotGlobalIds;
	}

	public void setSnapshotGlobalIds(List<String> snapshotGlobalIds) {
		this.snapshotGlobalIds = snapshotGlobalIds;
	}

        public String getComparisonOperator() {
		return comparisonOperator;
	}

	public void setComparisonOperator(String comparisonOperator) {
		this.comparisonOperator = comparisonOperator;
	}

	public BigDecimal getNumericCompareValue() {
		return numericCompareValue;
	}

	public void setNumericCompareValue(BigDecimal numericCompareValue) {
		this.numericCompareValue = numericCompareValue;
	}

	public Boolean getBooleanCompareValue() {
		return booleanCompareValue;
	}

	public void setBooleanCompareValue(Boolean booleanCompareValue) {
		this.booleanCompareValue = booleanCompareValue;
	}
        
        
}

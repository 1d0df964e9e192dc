/*
 * Mutable bean describing an event's configuration: identity, type, trigger condition, an optional
 * numeric comparison and the variables to snapshot. Every field starts null and is filled through
 * setters.
 */
package com.dranomex.weblogger.beans;

import java.math.BigDecimal;

/**
 * Il bean che modella la configurazione di un evento
 * 
 */
public class EventInfo implements VariableBean {

	/** L'identificativo dell'evento */
	private Integer eventId;

	/** Il nome dell'evento */
	private String eventName;

	/** Il tipo di evento */
	private String type;

	/** La condizione dell'evento */
	private String condition;

	/** L'operatore di confronto (eventi numerici) */
	private String comparisonOperator;

	/** Il valore di confronto (eventi numerici) */
	private BigDecimal numericCompareValue;

	/** I globalId (separati da virgola) delle variabili di cui fare lo snapshot */
	private String snapshotGlobalIds;

	public EventInfo() {
	}

	public Integer getEventId() {
		return eventId;
	}

	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getComparisonOperator() {
		return comparisonOperator;
	}

	/**
	 * The operator is free text; nothing here restricts it to a known set.
	 */
	public void setComparisonOperator(String comparisonOperator) {
		this.comparisonOperator = comparisonOperator;
	}

	public BigDecimal getNumericCompareValue() {
		return numericCompareValue;
	}

	/**
	 * BigDecimal keeps the comparison value exact; it is null until set.
	 */
	public void setNumericCompareValue(BigDecimal numericCompareValue) {
		this.numericCompareValue = numericCompareValue;
	}

	public String getSnapshotGlobalIds() {
		return snapshotGlobalIds;
	}

	/**
	 * Kept as one comma-separated string as given, for example "12,15". Splitting and trimming are
	 * left to whoever reads this bean.
	 */
	public void setSnapshotGlobalIds(String snapshotGlobalIds) {
		this.snapshotGlobalIds = snapshotGlobalIds;
	}
}

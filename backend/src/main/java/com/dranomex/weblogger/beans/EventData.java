/*
 * Mutable data holder for one event: its definition (id, name, type, triggering condition,
 * comparison operator and numeric threshold), when it fired, its value, and the snapshot values of
 * the objects linked to it. It has no logic. The eleven-argument constructor and the setters store
 * what they are given, and the getters return those same references. It implements VariableBean, a
 * marker interface with no methods.
 */
package com.dranomex.weblogger.beans;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Il bean che modella i metadati e i dati relativi ad un evento
 * 
 */

public class EventData implements VariableBean {
	
	/** L'identificativo dell'evento */
	private Integer eventId;
	
	/** Il nome dell'evento */
	private String eventName;
	
	/** Il tipo di evento */
	private String type;
	
	/** La condizione che ha scatenato l'evento */
	private String condition;
	
	/** L'insieme degli oggetti associati all'evento */
	private String snapshotGlobalIds;
	
	/** L'operatore di comparazione */
	private String comparisonOperator;
	
	/** Il valore di comparazione */
	private BigDecimal numericCompareValue;
	
	/** Il timestamp di scatto dell'evento */
	private Date timestamp;
	
	/** La chiave primaria dell'evento */
	private Long eventPk;

	/** L'elenco dei valori recuperati */
	private List<SnapshotData> snapshotVarsDatas;
	
	/** Il valore dell'evento */
	private String eventValue;

	
	/**
	 * Leaves every field null; an instance made this way gets its data only through the setters.
	 */
	public EventData() {		
	}
	
	/**
	 * Argument order does not follow field declaration order: eventPk comes second, right after
	 * eventId, so check positions when calling it.
	 */
	public EventData(Integer eventId, Long eventPk, String eventName, String type, String condition, 
						String snapshotGlobalIds, String comparisonOperator, BigDecimal numericCompareValue, 
						Date timestamp, List<SnapshotData> snapshotVarsDatas, String eventValue) {
		this.eventId = eventId;
		this.eventPk = eventPk;
		this.eventName = eventName; 
		this.type = type;
		this.condition = condition;
		this.snapshotGlobalIds = snapshotGlobalIds;
		this.comparisonOperator = comparisonOperator;
		this.numericCompareValue = numericCompareValue;
		// The Date is stored as given, not copied, so later changes to it by the caller are
		// visible here.
		this.timestamp = timestamp;
		// The list is stored as given, not copied, so the caller and this bean share the same
		// list.
		this.snapshotVarsDatas = snapshotVarsDatas;
		this.eventValue = eventValue;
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

	public String getSnapshotGlobalIds() {
		return snapshotGlobalIds;
	}
	
	public void setSnapshotGlobalIds(String snapshotGlobalIds) {
		this.snapshotGlobalIds = snapshotGlobalIds;
	}
	
	public String getComparisonOperator() {
		return comparisonOperator;
	}

	public void setComparisonOperator(String comparisonOperator) {
		this.comparisonOperator = comparisonOperator;
	}

	/**
	 * BigDecimal keeps the threshold's exact decimal digits, unlike a float or double.
	 */
	public BigDecimal getNumericCompareValue() {
		return numericCompareValue;
	}

	public void setNumericCompareValue(BigDecimal numericCompareValue) {
		this.numericCompareValue = numericCompareValue;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this bean's contents.
	 */
	public List<SnapshotData> getSnapshotVarsDatas() {
		return snapshotVarsDatas;
	}

	public void setSnapshotVarsDatas(List<SnapshotData> snapshotVarsDatas) {
		this.snapshotVarsDatas = snapshotVarsDatas;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * eventPk is a Long and is separate from eventId, which is an Integer; the two fields are set
	 * and read independently.
	 */
	public Long getEventPk() {
		return eventPk;
	}

	public void setEventPk(Long eventPk) {
		this.eventPk = eventPk;
	}

	public String getEventValue() {
		return eventValue;
	}

	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}
}

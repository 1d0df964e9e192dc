/*
 * Holds the editable state of one custom alarm: its identity, texts, comparison operator and
 * values, delays, interlocks, time and weekday conditions, and the set of alarmed global ids.
 * ModelAdapter fills it from a stored CustomAlarm and maps it back for saving, while
 * ModalPopupManager reads its id and interlock ids to build the interlock choices for the edit
 * popup. The type and unit lookups read the alarmed ids, so those ids must be set before either is
 * used.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms.model;

import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.web.client.controller.config.customalarms.AlarmCondition;
import com.dranomex.weblogger.xml.VariableUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Classe contenente i dati relativi ad un allarme personalizzato. Queste informazioni sono tutte presenti
 * all'interno del file xvariables.xml tranne la lista con l'operatore/condizione
 *
 */
public class CustomAlarmModel {

	/**
	 * ModalPopupManager.openEditPopup compares this with == to leave the edited alarm out of its
	 * own interlock choices; the no-argument constructor leaves it at 0.
	 */
	private int alarmId;
	private String name;
	private String alarmDesc;
	private String comparisonOperator;
	/**
	 * Both delays start at 0, so a model whose delays are never set writes 0 for each through
	 * ModelAdapter.createXvarAlarm.
	 */
	private int delayOn = 0;
	private int delayOff = 0;
	/**
	 * Ids of other custom alarms used as interlocks. It starts empty rather than null, so contains
	 * and addAll work on it even when the stored alarm had no interlock ids.
	 */
	private Set<Integer> interlockIds = new HashSet<Integer>();
	private BigDecimal numericCompareValue;
	/**
	 * A Boolean wrapper, so it can hold null, and the getter and the copy constructor pass that
	 * null on unchanged.
	 */
	private Boolean booleanCompareValue;
	private String stringCompareValue;

	private boolean enabled;
	private boolean timeCondEnabled;
	private boolean weekCondEnabled;
	private boolean interlockNot = false;
	private Date startTime;
	private Date endTime;
	private Integer daysOfWeekMask;
	
	private Set<String> alarmedGlobalIds = new HashSet<String>();

	// lista con i valori/operatori di confronto possibili (in base alla tipologia di grandezza in esame)
	private List<AlarmCondition> comparisonOperatorsList = new ArrayList<AlarmCondition>();
	
	private String condition;

	/**
	 * Costruttore con l'id dell'allarme
	 * 
	 * @param alarmId 
	 */
	public CustomAlarmModel(int alarmId) {
		this.alarmId = alarmId;
	}

	public CustomAlarmModel() {
	}

	/**
	 * Copy constructor
	 * 
	 * @param obj
	 */
	public CustomAlarmModel(CustomAlarmModel obj) {
		// Scalar and reference fields are assigned directly, so the copy shares the source's Date,
		// BigDecimal and String objects.
		this.alarmId = obj.getAlarmId();
		this.name = obj.getName();
		this.alarmDesc = obj.getAlarmDesc();
		this.comparisonOperator = obj.getComparisonOperator();
		this.delayOn = obj.getDelayOn();
		this.delayOff = obj.getDelayOff();
		// Adding into this object's own set, rather than taking the source's set, keeps the copy's
		// interlocks separate: adding or removing ids on one side leaves the other unchanged. The
		// same holds for the alarmed ids and the condition list below.
		this.interlockIds.addAll(obj.getInterlockIds());
		this.numericCompareValue = obj.getNumericCompareValue();
		this.booleanCompareValue = obj.isBooleanCompareValue();
		this.stringCompareValue = obj.getStringCompareValue();
		this.enabled = obj.isEnabled();
		this.timeCondEnabled = obj.isTimeCondEnabled();
		this.weekCondEnabled = obj.isWeekCondEnabled();
		this.daysOfWeekMask = obj.getDaysOfWeekMask();
		this.interlockNot = obj.isInterlockNot();
		this.startTime = obj.getStartTime();
		this.endTime = obj.getEndTime();
		this.alarmedGlobalIds.addAll(obj.getAlarmedGlobalIds());
		this.comparisonOperatorsList.addAll(obj.getComparisonOperatorsList());
		this.condition = obj.getCondition();
	}

	
	/* Getters e Setters */

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlarmDesc() {
		return alarmDesc;
	}

	public void setAlarmDesc(String alarmDesc) {
		this.alarmDesc = alarmDesc;
	}

	public String getComparisonOperator() {
		return comparisonOperator;
	}

	public void setComparisonOperator(String alarmOperator) {
		this.comparisonOperator = alarmOperator;
	}

	public int getDelayOn() {
		return delayOn;
	}

	public void setDelayOn(int delay) {
		this.delayOn = delay;
	}

	public void setDelayOff(int delayOff) {
		this.delayOff = delayOff;
	}

	public int getDelayOff() {
		return delayOff;
	}

	/**
	 * Returns the live set, not a copy, so a caller that adds or removes ids changes this model
	 * directly.
	 */
	public Set<Integer> getInterlockIds() {
		return interlockIds;
	}

	/**
	 * Stores the caller's set itself, so later changes to that set show up here, and a null
	 * argument leaves getInterlockIds returning null.
	 */
	public void setInterlockIds(Set<Integer> interlockList) {
		this.interlockIds = interlockList;
	}

	public BigDecimal getNumericCompareValue() {
		return numericCompareValue;
	}

	public void setNumericCompareValue(BigDecimal numericCompareValue) {
		this.numericCompareValue = numericCompareValue;
	}

	public Boolean isBooleanCompareValue() {
		return booleanCompareValue;
	}

	public void setBooleanCompareValue(Boolean booleanCompareValue) {
		this.booleanCompareValue = booleanCompareValue;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isTimeCondEnabled() {
		return timeCondEnabled;
	}

	public void setTimeCondEnabled(boolean timeCondEnabled) {
		this.timeCondEnabled = timeCondEnabled;
	}

	public boolean isWeekCondEnabled() {
		return weekCondEnabled;
	}

	public void setWeekCondEnabled(boolean weekCondEnabled) {
		this.weekCondEnabled = weekCondEnabled;
	}

	public boolean isInterlockNot() {
		return interlockNot;
	}

	public void setInterlockNot(boolean interlockNot) {
		this.interlockNot = interlockNot;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

    public Set<String> getAlarmedGlobalIds() {
        return alarmedGlobalIds;
    }

	public void setAlarmedGlobalIds(Set<String> alarmedGlobalIds) {
		this.alarmedGlobalIds = alarmedGlobalIds;
	}

	public List<AlarmCondition> getComparisonOperatorsList() {
		return comparisonOperatorsList;
	}

	public void setComparisonOperatorsList(List<AlarmCondition> comparisonOperatorsList) {
		this.comparisonOperatorsList = comparisonOperatorsList;
	}

	public Integer getDaysOfWeekMask() {
		return daysOfWeekMask;
	}

	public void setDaysOfWeekMask(Integer daysOfWeekMask) {
		this.daysOfWeekMask = daysOfWeekMask;
	}

	public String getStringCompareValue() {
		return stringCompareValue;
	}

	public void setStringCompareValue(String stringCompareValue) {
		this.stringCompareValue = stringCompareValue;
	}
	
	/**
	 * Data la lista di variabili allarmate di tipologia omogenea, ritorna il tipo di ritorno della prima della lista
	 * 
	 * @return
	 */
	public ReturnDataType getReturnDataType() {
		// With no alarmed ids there is no variable to look up, so the result is null, and a call
		// such as ReturnDataType.NUMERIC.equals(...) on it gives false.
		if (alarmedGlobalIds.isEmpty()) {
			return null;
		}
		// Only the id that the set's iterator yields first is looked up. The ids are expected to
		// share one type, so that one answer stands for all of them. A HashSet does not keep
		// insertion order, so which id comes first is not fixed.
		return VariableUtil.getReturnDataType(alarmedGlobalIds.iterator().next());
	}

	/**
	 * Se l'insieme dei globalId non è vuoto, ritorna l'unità di misura della prima variabile. Null altrimenti o se non esiste
	 * 
	 * @return
	 */
	public String getEngUnit() {
		// Uses the same first-id lookup as getReturnDataType, so the unit shown for several
		// variables is the unit of whichever id the iterator yields first.
		if (alarmedGlobalIds.isEmpty()) {
			return null;
		}
		return VariableUtil.getEngUnit(alarmedGlobalIds.iterator().next());
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
	
}

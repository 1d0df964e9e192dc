package com.dranomex.weblogger.web.client.controller.devices.varselector;

import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xmod.Scale;
import com.dranomex.weblogger.xml.util.CategoryUtils;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Informazioni su una variabile di un dispositivo, con il valore della variabile e lo stato di selezione per l'inoltro al grafico e/o la richiesta di storico.
 *
 */
public class DeviceVariableData {
	
	/** ID del dispositivo. */
	private int deviceId;
	/** ID della variabile. */
	private int variableId;
	/** GlobalID della variabile. */
	private String globalId;
	/** Nome del blocco contenente la variabile. */
	private String blockName;
	/** Categorie della variabile. */
	private Set<String> categories = Sets.newHashSet();
	/** Nome della variabile. */
	private String variableName;
	/** Unita' di misura. */
	private String engUnit;
	/** Valore della variabile. */
	private Object variableValue;
	/** Minimo. */
	private BigDecimal minimum;
	/** Massimo. */
	private BigDecimal maximum;
	/** Fattore di scala del convertitore xvar XMOD->WEB. */
	private BigDecimal xvarScaleFactor;
	/** Offset del convertitore xvar XMOD->WEB. */
	private BigDecimal xvarOffset;
	/** Scale xmod. */
	private Scale xmodScale;
	
	/** Indica che la variabile e' selezionata per essere visualizzata nel grafico e o vedere lo storico. */
	private boolean checked;
	/** Stato di qualita' della variabile. */
	private boolean quality;
	/** Indica che la variabile ha un offset. */
	private boolean offset;
	/** Indica che la variabile e' dotata di uno scale xmod. */
	private boolean scale;
	/** Indica che la variabile ha allarmi abilitati. */
	private boolean alarmsEnabled;
	/** Indica lo stato di allarme. */
	private boolean alarmed;
	/** Indica che la variabile e' loggata e deve essere rappresentato uno storico nel grafico. */
	private boolean loggingEnabled;
	/** Indica se la variabile e\' scrivibile o meno */
	private boolean writable;
	/** Indica che c'e' una scrittura pendente per la variabile */
	private boolean pendingWrite;
	/** Allarmi configurati per la variabile. */
	private Set<Integer> configuredAlarms;
	/** Data ultimo aggiornamento. */
	private Date lastUpdateTime;
	
	/** Data ultimo aggiornamento valido (non nullo). */
	private Date lastValidUpdateTime;
	
	/** Tipo di dato. */
	private ReturnDataType returnDataType;
	
	/** ID dell\'allarme associato, se presente. */
	private Integer alarmId;
	
	public boolean isChecked() {
		return checked;
	}
	/**
	 * Changed from DeviceDetailModel.setChecked when a selection event arrives.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public String getGlobalId() {
		return globalId;
	}
	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}
	/**
	 * Never null: the field starts as an empty set and the setter replaces null. The live set is
	 * returned, so changes to it affect this object.
	 */
	public Set<String> getCategories() {
		return categories;
	}
	public void setCategories(Set<String> categories) {
		// A non-null set is kept as given, so later changes made by the caller show up here.
		this.categories = categories == null ? new HashSet<String>() : categories;
	}
	
	/**
	 * Matching rules for category names come from CategoryUtils.
	 */
	public boolean hasCategory(String category) {
		return CategoryUtils.hasCategory(category, categories);
	}
	
	public boolean hasAlarmCategory() {
		return CategoryUtils.hasCategory("alarm", categories);
	}
	
	public boolean hasAlarmCategoryOnly() {
		// True only when the set holds exactly one category and CategoryUtils counts it as alarm.
		// An empty set gives false.
		return categories.size() == 1 && CategoryUtils.hasCategory("alarm", categories);
	}
	
	public String getVariableName() {
		return variableName;
	}
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}
	public Object getVariableValue() {
		return variableValue;
	}
	public void setVariableValue(Object variableValue) {
		this.variableValue = variableValue;
	}
	public String getBlockName() {
		return blockName;
	}
	public void setBlockName(String blockName) {
		this.blockName = blockName;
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
	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}
	public void setLoggingEnabled(boolean loggingEnabled) {
		this.loggingEnabled = loggingEnabled;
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
	/**
	 * Zero until set, since the field is a primitive.
	 */
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public boolean hasOffset() {
		return offset;
	}
	public void setOffset(boolean offset) {
		this.offset = offset;
	}
	public boolean isAlarmsEnabled() {
		return alarmsEnabled;
	}
	public void setAlarmsEnabled(boolean alarmsEnabled) {
		this.alarmsEnabled = alarmsEnabled;
	}
	/**
	 * Null until set; unlike the categories, there is no empty default.
	 */
	public Set<Integer> getConfiguredAlarms() {
		return configuredAlarms;
	}
	public void setConfiguredAlarms(Set<Integer> configuredAlarms) {
		this.configuredAlarms = configuredAlarms;
	}
	public boolean isAlarmed() {
		return alarmed;
	}
	public void setAlarmed(boolean alarmed) {
		this.alarmed = alarmed;
	}
	public boolean hasScale() {
		return scale;
	}
	public void setScale(boolean scale) {
		this.scale = scale;
	}
	public boolean isWritable() {
		return writable;
	}
	public void setWritable(boolean writable) {
		this.writable = writable;
	}
	public ReturnDataType getReturnDataType() {
		return returnDataType;
	}
	public void setReturnDataType(ReturnDataType returnDataType) {
		this.returnDataType = returnDataType;
	}
	public int getVariableId() {
		return variableId;
	}
	public void setVariableId(int variableId) {
		this.variableId = variableId;
	}
	public BigDecimal getXvarScaleFactor() {
		return xvarScaleFactor;
	}
	public void setXvarScaleFactor(BigDecimal xvarScaleFactor) {
		this.xvarScaleFactor = xvarScaleFactor;
	}
	public BigDecimal getXvarOffset() {
		return xvarOffset;
	}
	public void setXvarOffset(BigDecimal xvarOffset) {
		this.xvarOffset = xvarOffset;
	}
	public Scale getXmodScale() {
		return xmodScale;
	}
	public void setXmodScale(Scale xmodScale) {
		this.xmodScale = xmodScale;
	}
	public boolean isPendingWrite() {
		return pendingWrite;
	}
	public void setPendingWrite(boolean pendingWrite) {
		this.pendingWrite = pendingWrite;
	}
	
	/**
	 * Null marks a row that is not tied to an alarm. Only such rows are checked or unchecked by
	 * DeviceDetailModel.setChecked.
	 */
	public Integer getAlarmId() {
		return alarmId;
	}
	
	public void setAlarmId(Integer alarmId) {
		this.alarmId = alarmId;
	}
}

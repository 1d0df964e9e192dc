/*
 * Mutable bean carrying one variable's identity, device link, access flags, current value with its
 * timestamps, and descriptive and scaling metadata. It has no behaviour beyond getters and
 * setters, and none of them validates, converts or copies anything. Reference fields start as null
 * and booleans start as false until a setter runs. No field depends on another, so callers must
 * keep related pairs such as value and decodedValue, or minimum and maximum, consistent
 * themselves.
 */
package com.dranomex.weblogger.util;

import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvvar.Description;
import com.dranomex.weblogger.schema.xvvar.Label;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class GenericVariable {

	private String globalId;
	private String devAlias;
	/**
	 * Boxed Integer ids stay null until set, so unboxing them before a setter has run throws
	 * NullPointerException.
	 */
	private Integer deviceId;
	private Integer variableId;
	
	/**
	 * These flags are primitives, so an unset flag reads as false rather than null.
	 */
	private boolean enabled;
	private boolean readable;
	private boolean writable;
	private boolean quality;
	/**
	 * The raw value and decodedValue below are independent strings; setting one never updates the
	 * other.
	 */
	private String value;
	
	/**
	 * Two separate timestamps; nothing here ties lastValidUpdateTime to the quality flag, so
	 * whoever fills the bean must decide when each one moves.
	 */
	private Date lastUpdateTime;
	private Date lastValidUpdateTime;
	
	private Description description;
	private String engUnit;
	/**
	 * Maximum and minimum are not compared against each other or against value anywhere in this
	 * class.
	 */
	private BigDecimal maximum;
	private BigDecimal minimum;
	private Alarm alarm;
	/**
	 * Offset and scaleFactor are stored only; no arithmetic is applied to value here.
	 */
	private BigDecimal offset;
	private BigDecimal scaleFactor;
	private Integer userLevel;
	private String groups;
	private Label label;
	private ReturnDataType returnDataType;
	private String decodedValue;
	private String strategy;
	/**
	 * The repetition speed is kept as text and is never parsed here, so its format is up to the
	 * code that reads it.
	 */
	private String strategyRepetitionSpeed;
	/**
	 * Declared as a HashMap rather than a Map, so setStrategyParam accepts only HashMap instances.
	 */
	private HashMap<String, String> strategyParam;
	
	// Informazioni sul device
	private String blockId;
	private String deviceDescription;
	
	/**
	 * A Set, so each category can appear once; the concrete set type is whatever the caller passes
	 * in.
	 */
	private Set<String> categories;

	
	
	public String getGlobalId() {
		return globalId;
	}

	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}

	public Integer getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public Integer getVariableId() {
		return variableId;
	}

	public void setVariableId(Integer variableId) {
		this.variableId = variableId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public boolean isQuality() {
		return quality;
	}

	public void setQuality(boolean quality) {
		this.quality = quality;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the stored Date itself, so a caller that mutates it changes this bean's timestamp
	 * too.
	 */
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

	public Description getDescription() {
		return description;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public String getEngUnit() {
		return engUnit;
	}

	public void setEngUnit(String engUnit) {
		this.engUnit = engUnit;
	}

	public BigDecimal getMaximum() {
		return maximum;
	}

	public void setMaximum(BigDecimal maximum) {
		this.maximum = maximum;
	}

	public BigDecimal getMinimum() {
		return minimum;
	}

	public void setMinimum(BigDecimal minimum) {
		this.minimum = minimum;
	}

	public Alarm getAlarm() {
		return alarm;
	}

	public void setAlarm(Alarm alarm) {
		this.alarm = alarm;
	}

	public BigDecimal getOffset() {
		return offset;
	}

	public void setOffset(BigDecimal offset) {
		this.offset = offset;
	}

	public BigDecimal getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(BigDecimal scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public Integer getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(Integer userLevel) {
		this.userLevel = userLevel;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	public ReturnDataType getReturnDataType() {
		return returnDataType;
	}

	public void setReturnDataType(ReturnDataType returnDataType) {
		this.returnDataType = returnDataType;
	}

	public String getDecodedValue() {
		return decodedValue;
	}

	public void setDecodedValue(String decodedValue) {
		this.decodedValue = decodedValue;
	}

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}

	public String getStrategyRepetitionSpeed() {
		return strategyRepetitionSpeed;
	}

	public void setStrategyRepetitionSpeed(String strategyRepetitionSpeed) {
		this.strategyRepetitionSpeed = strategyRepetitionSpeed;
	}

	/**
	 * Returns the stored map itself; edits by the caller are visible through this bean.
	 */
	public HashMap<String, String> getStrategyParam() {
		return strategyParam;
	}

	public void setStrategyParam(HashMap<String, String> strategyParam) {
		this.strategyParam = strategyParam;
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public String getDeviceDescription() {
		return deviceDescription;
	}

	public void setDeviceDescription(String deviceDescription) {
		this.deviceDescription = deviceDescription;
	}

	public Set<String> getCategories() {
		return categories;
	}

	/**
	 * Stores the caller's set reference, so later changes to that set show through getCategories.
	 */
	public void setCategories(Set<String> categories) {
		this.categories = categories;
	}

	public String getDevAlias() {
		return devAlias;
	}

	public void setDevAlias(String devAlias) {
		this.devAlias = devAlias;
	}
	
}

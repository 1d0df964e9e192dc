/*
 * One device variable row of the selector. Description, global id and enabled flag are read from
 * the wrapped item each time; block name, unit and return type are fixed at creation; value,
 * quality and update time are filled in later by the model's updateValues. The selected flag
 * starts from the constructor and is changed by the renderer's checkbox.
 */
package com.dranomex.weblogger.web.client.controller.config.varselector.data;

import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.web.client.controller.config.varrightsselector.VariableAndVirtualVariablesUtil;

import java.util.Date;

public class VariableSelectorRow
implements Comparable<VariableSelectorRow> {

	private final Item item;
	private final String blockName;
	private Object value;
	private boolean quality;
	private Date lastValidUpdateTime;
	private final String engUnit;
	private boolean selected;
	private final ReturnDataType returnDataType;
	
	public VariableSelectorRow(Item item, String blockName, String engUnit, boolean selected, ReturnDataType returnDataType) {
		this.item = item;
		this.blockName = blockName;
		this.engUnit = engUnit;
		this.selected = selected;
		this.returnDataType = returnDataType;
	}
	
	public String getBlockName() {
		return blockName;
	}
	
	public String getDescription() {
		return item.getXvarElement().getDescription();
	}

	public String getGlobalId() {
		return item.getXvarElement().getGlobalId();
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isQuality() {
		return quality;
	}

	public void setQuality(boolean quality) {
		this.quality = quality;
	}

	public Date getLastValidUpdateTime() {
		return lastValidUpdateTime;
	}
	public void setLastValidUpdateTime(Date lastValidUpdateTime) {
		this.lastValidUpdateTime = lastValidUpdateTime;
	}

	public String getEngUnit() {
		return engUnit;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Drives the renderer's styling: a disabled element gets the quality-false style whatever its
	 * quality.
	 */
	public boolean isReadingEnabled() {
		return item.getXvarElement().isEnabled();
	}
	
	public ReturnDataType getReturnDataType() {
		return returnDataType;
	}

	/**
	 * Natural order is by global id through the shared helper, unlike the grid, which sorts by
	 * block and description.
	 */
	@Override
	public int compareTo(VariableSelectorRow o) {
		return VariableAndVirtualVariablesUtil.compareTwoGlobalId(getGlobalId(), o.getGlobalId());
	}
	
}

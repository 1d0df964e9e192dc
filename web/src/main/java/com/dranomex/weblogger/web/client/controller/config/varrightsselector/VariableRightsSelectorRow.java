/*
 * Holds one row of a variable rights selector. The schema Item, block name, engineering unit and
 * return type are fixed at construction. The live value, quality flag, last valid update time,
 * selection flag and authorization set can change. Description and global id are not stored but
 * read through the Item's xvar element on each call.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvar.Item;

import java.util.Date;

public class VariableRightsSelectorRow {

	/**
	 * Variable schema object
	 */
	private final Item item;

	private final String blockName;

	private Object value;

	private boolean quality;

	private Date lastValidUpdateTime;

	private final String engUnit;

	private boolean selected;

	private final ReturnDataType returnDataType;

	private AuthorizationSet permissionsSet;

	/**
	 * item must be non-null, since getDescription, getGlobalId and isReadingEnabled dereference
	 * it; value, quality and lastValidUpdateTime start as null, false and null until set.
	 */
	public VariableRightsSelectorRow(Item item, String blockName, String engUnit, boolean selected, ReturnDataType returnDataType, AuthorizationSet permissions) {

		super();

		this.item = item;

		this.blockName = blockName;

		this.engUnit = engUnit;

		this.selected = selected;

		this.returnDataType = returnDataType;

		this.permissionsSet = permissions;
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
	 * Reports the xvar element's enabled flag, separate from the selected field and from
	 * permissionsSet.
	 */
	public boolean isReadingEnabled() {
		return item.getXvarElement().isEnabled();
	}

	public ReturnDataType getReturnDataType() {
		return returnDataType;
	}

	public AuthorizationSet getPermissionsSet() {
		return permissionsSet;
	}

	public void setPermissionsSet(AuthorizationSet permissionsSet) {
		this.permissionsSet = permissionsSet;
	}

	public Item getItem() {
		return item;
	}

}

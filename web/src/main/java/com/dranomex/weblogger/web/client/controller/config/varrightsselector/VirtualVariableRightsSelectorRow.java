/*
 * Holds the data for one grid row about a virtual variable: a fixed Xvvar definition plus live
 * state (value, quality flag, last valid update time), a selection flag and an authorization set.
 * Description, global id, engineering unit, return data type and enabled flag are not stored; each
 * getter reads them from the Xvvar on every call. The remaining fields are plain state that the
 * setters replace.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;

import java.util.Date;

/**
 * Classe che si occupa di rappresentare una riga di dati da mostrare nella griglia.
 * 
 */
public class VirtualVariableRightsSelectorRow 
{
	/**
	 * Fixed for the row's lifetime; all derived getters depend on it, so a null Xvvar makes them
	 * throw NullPointerException.
	 */
	private final Xvvar xvvar;
	
	private Object value;
	private boolean quality;
	private Date lastValidUpdateTime;
	
	private boolean selected;
	
	/**
	 * Set from the constructor's permissionsSet argument and exposed as the row's permissions set.
	 */
	private AuthorizationSet authSet;
	
	public VirtualVariableRightsSelectorRow(Xvvar xvvar, Object value, boolean quality, Date lastValidUpdateTime,
			boolean selected, AuthorizationSet permissionsSet) {
		this.xvvar = xvvar;
		
		this.value = value;
		this.quality = quality;
		this.lastValidUpdateTime = lastValidUpdateTime;
		
		this.selected = selected;
		
		this.authSet = permissionsSet;
	}

	/**
	 * The label comes from VirtualVariableUtils, looked up by the Xvvar's global id, not from the
	 * Xvvar object.
	 */
	public String getDescription() {
		return VirtualVariableUtils.getLabel(xvvar.getGlobalId());
	}

	public String getGlobalId() {
		return xvvar.getGlobalId();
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
		return xvvar.getEngUnit();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ReturnDataType getReturnDataType() {
		return xvvar.getReturnDataType();
	}

	public boolean isEnabled() {
		return xvvar.isEnabled();
	}

	public AuthorizationSet getPermissionsSet() {
		return authSet;
	}
	
	public void setPermissionsSet(AuthorizationSet permissionsSet) {
		authSet = permissionsSet;
	}

	public Xvvar getXvvar() {
		return xvvar;
	}
	
}

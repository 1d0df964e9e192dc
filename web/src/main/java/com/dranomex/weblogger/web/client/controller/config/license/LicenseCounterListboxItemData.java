/*
 * Holds one counter row for LicenseCounterRenderer: the "(TYPE) - uuid" label and the count,
 * already converted to text.
 */
package com.dranomex.weblogger.web.client.controller.config.license;

public class LicenseCounterListboxItemData { 
	private String serviceLabel;
	private String value;
	
	public LicenseCounterListboxItemData(String serviceLabel, String value) {
		super();
		this.serviceLabel = serviceLabel;
		this.value = value;
	}
	
	public String getServiceLabel() {
		return serviceLabel;
	}
	
	public void setServiceLabel(String serviceLabel) {
		this.serviceLabel = serviceLabel;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}

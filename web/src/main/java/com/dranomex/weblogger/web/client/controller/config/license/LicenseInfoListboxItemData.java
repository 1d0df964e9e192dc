/*
 * Holds one row of the license detail table: a localized label, the value the license grants, the
 * value in current use, and a flag for usage beyond the license. The values arrive as text already
 * formatted by LicenseInfoModelFactory. LicenseInfoRenderer paints the row red when overLicensed
 * is set.
 */
package com.dranomex.weblogger.web.client.controller.config.license;

public class LicenseInfoListboxItemData {

	private String label;
	private String licenseValue;
	private String currentValue;
	private boolean overLicensed;

	/**
	 * Leaves currentValue null and overLicensed false.
	 */
	public LicenseInfoListboxItemData(String label, String licenseValue) {
		super();
		this.label = label;
		this.licenseValue = licenseValue;
	}

	public LicenseInfoListboxItemData(String label, String licenseValue, String currentValue) {
		super();
		this.label = label;
		this.licenseValue = licenseValue;
		this.currentValue = currentValue;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLicenseValue() {
		return licenseValue;
	}

	public void setLicenseValue(String licenseValue) {
		this.licenseValue = licenseValue;
	}

	public String getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	public boolean isOverLicensed() {
		return overLicensed;
	}

	public void setOverLicensed(boolean overLicensed) {
		this.overLicensed = overLicensed;
	}

}

/*
 * Immutable pair of formatted display text and the quality flag of the reading it came from.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home;

import java.io.Serializable;

public class StringData implements Serializable {

	private final String value;
	private final boolean quality;

	public StringData(String value, boolean quality) {
		this.value = value;
		this.quality = quality;
	}
	
	public String getValue() {
		return value;
	}
	
	public boolean isQuality() {
		return quality;
	}
}

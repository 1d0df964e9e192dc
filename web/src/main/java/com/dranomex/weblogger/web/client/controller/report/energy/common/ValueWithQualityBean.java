/*
 * A mutable pair made of an interval's energy value and its quality flag. The value is a boxed
 * Double, so unlike the primitive flag it can be null.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.common;

/**
 * Valore di energia di un intervallo (ora o giorno) con la relativa qualita'.
 */
public class ValueWithQualityBean {
	private Double value;
	private boolean quality;

	public ValueWithQualityBean(Double value, boolean quality) {
		this.value = value;
		this.quality = quality;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public boolean isQuality() {
		return quality;
	}

	public void setQuality(boolean quality) {
		this.quality = quality;
	}
}

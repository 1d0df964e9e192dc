/*
 * Channel description for an analog channel: a unit text and two decimal bounds.
 * GetChannelInfoResponse fills it from an 8-byte unit field followed by two 4-byte floats.
 */
package com.dranomex.weblogger.protocol.smanet.bean.getcinfo;

import java.math.BigDecimal;

public class AnalogChannelInfo extends ChannelInfo {
	private String unit;
	private BigDecimal loVal;
	private BigDecimal hiVal;
	
	public String getUnit() {
		return unit;
	}
	
	public void setUnit(final String unit) {
		this.unit = unit;
	}
	
	public BigDecimal getLoVal() {
		return loVal;
	}
	
	public void setLoVal(final BigDecimal loVal) {
		this.loVal = loVal;
	}
	
	public BigDecimal getHiVal() {
		return hiVal;
	}
	
	public void setHiVal(final BigDecimal hiVal) {
		this.hiVal = hiVal;
	}
	
	@Override
	public String toString() {
		return "AnalogChannelInfo [unit=" + unit + ", loVal=" + loVal + ", hiVal=" + hiVal + "]";
	}
	
}

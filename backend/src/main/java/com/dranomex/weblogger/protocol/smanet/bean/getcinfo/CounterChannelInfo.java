/*
 * Channel description for a counter channel: a unit text read from 8 bytes and a gain decoded from
 * a 4-byte float.
 */
package com.dranomex.weblogger.protocol.smanet.bean.getcinfo;

import java.math.BigDecimal;

public class CounterChannelInfo extends ChannelInfo {
	private String unit;
	private BigDecimal gain;
	
	public String getUnit() {
		return unit;
	}
	
	public void setUnit(final String unit) {
		this.unit = unit;
	}
	
	public BigDecimal getGain() {
		return gain;
	}
	
	public void setGain(final BigDecimal gain) {
		this.gain = gain;
	}
	
}

/*
 * Channel description for a status channel: one variable-length text block, read after its
 * two-byte size field and trimmed.
 */
package com.dranomex.weblogger.protocol.smanet.bean.getcinfo;

public class StatusChannelInfo extends ChannelInfo {
	private String statusTexts;
	
	public String getStatusTexts() {
		return statusTexts;
	}
	
	public void setStatusTexts(final String statusTexts) {
		this.statusTexts = statusTexts;
	}
	
	@Override
	public String toString() {
		return "StatusChannelInfo [statusTexts=" + statusTexts + ", toString()=" + super.toString() + "]";
	}
	
}

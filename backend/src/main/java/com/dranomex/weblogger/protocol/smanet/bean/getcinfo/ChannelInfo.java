/*
 * Base for the per-channel descriptions decoded from a channel-info reply. GetChannelInfoResponse
 * creates the concrete subclass that matches the channel type and lets it read its type-specific
 * fields. It then sets these shared fields: index, decoded type and data format, the fill value
 * and the trimmed 16-byte name.
 */
package com.dranomex.weblogger.protocol.smanet.bean.getcinfo;

import com.dranomex.weblogger.protocol.smanet.ChannelDataFormat;
import com.dranomex.weblogger.protocol.smanet.ChannelType;

public abstract class ChannelInfo {
	protected ChannelType channelType;
	protected ChannelDataFormat dataFormat;
	protected int channelIndex;
	/**
	 * Stored as read from its two-byte field; nothing in this code interprets it.
	 */
	protected int fill;
	protected String channelName;
	
	public ChannelType getChannelType() {
		return channelType;
	}
	
	public void setChannelType(final ChannelType channelType) {
		this.channelType = channelType;
	}
	
	public ChannelDataFormat getDataFormat() {
		return dataFormat;
	}
	
	public void setDataFormat(final ChannelDataFormat dataFormat) {
		this.dataFormat = dataFormat;
	}
	
	public int getChannelIndex() {
		return channelIndex;
	}
	
	public void setChannelIndex(final int channelIndex) {
		this.channelIndex = channelIndex;
	}
	
	public int getFill() {
		return fill;
	}
	
	public void setFill(final int fill) {
		this.fill = fill;
	}
	
	public String getChannelName() {
		return channelName;
	}
	
	public void setChannelName(final String channelName) {
		this.channelName = channelName;
	}
	
	@Override
	public String toString() {
		return "ChannelInfo [channelType=" + channelType + ", dataFormat=" + dataFormat + ", channelIndex=" + channelIndex + ", fill=" + fill
				+ ", channelName=" + channelName + "]";
	}
	
}

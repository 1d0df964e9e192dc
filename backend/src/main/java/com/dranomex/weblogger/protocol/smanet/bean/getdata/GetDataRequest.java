/*
 * Builds a get-data request from one network address to another. Both constructors go through
 * initRequest, which fills the inherited request fields with the get-data command code and a
 * three-value user data payload. That payload is the channel type split into low byte then high
 * byte, followed by the channel index, which is always ALL_CHANNEL_IDS (zero). The first
 * constructor uses packet counter zero. The second takes a caller-chosen counter for
 * multi-telegram requests.
 */
package com.dranomex.weblogger.protocol.smanet.bean.getdata;

import com.dranomex.weblogger.protocol.smanet.ChannelType;
import com.dranomex.weblogger.protocol.smanet.ControlByte;
import com.dranomex.weblogger.protocol.smanet.NetworkAddress;
import com.dranomex.weblogger.protocol.smanet.bean.SmaNetRequest;
import com.dranomex.weblogger.protocol.smanet.constant.CommandCode;

public class GetDataRequest extends SmaNetRequest {
	private static final int ALL_CHANNEL_IDS = 0;

	/**
	 * Crea una richiesta SMA NET standard
	 * 
	 * @param sourceId
	 * @param targetId
	 * @param channelTypeValue
	 */
	public GetDataRequest(NetworkAddress sourceId, NetworkAddress targetId, int channelTypeValue) {
		// A packet counter of zero is what separates the standard request from the multi-telegram
		// form built by the other constructor.
		initRequest(sourceId, targetId, channelTypeValue, 0);
	}
	
	/**
	 * Crea una richiesta SMA NET di tipo multipacchetto o multitelegramma
	 * 
	 * @param sourceId
	 * @param targetId
	 * @param channelTypeValue
	 * @param packetCounter
	 */
	public GetDataRequest(NetworkAddress sourceId, NetworkAddress targetId, int channelTypeValue, 
			int packetCounter) {
		initRequest(sourceId, targetId, channelTypeValue, packetCounter);
	}
	
	private void initRequest(NetworkAddress sourceId, NetworkAddress targetId, int channelTypeValue, 
			int packetCounter) {
		this.channelType = new ChannelType(channelTypeValue);
		this.channelIndex = ALL_CHANNEL_IDS;
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.controlByte = new ControlByte(false, true, false);
		this.packetCounter = packetCounter;
		this.commandCode = CommandCode.CMD_GET_DATA;
		// Example: channelTypeValue 0x0209 gives channelTypeH 0x02 and channelTypeL 0x09, and the
		// low byte is sent first. A value wider than 16 bits leaves more than one byte in
		// channelTypeH, because the shift does no masking.
		int channelTypeH = channelTypeValue >>> 8;
		int channelTypeL = channelTypeValue & 0xFF;
		this.userData = new int[] {
				channelTypeL,
				channelTypeH,
				channelIndex
		};
	}
	
	private ChannelType channelType;
	private int channelIndex; // channel id
	
	public ChannelType getChannelType() {
		return channelType;
	}

	public int getChannelIndex() {
		return channelIndex;
	}
	
}

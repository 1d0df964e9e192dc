/*
 * Decodes the user data of a get-data reply into fields. read consumes the queue in a fixed order:
 * a two-byte little-endian channel type, a one-byte channel index, a two-byte record count, a
 * four-byte timestamp in seconds, then a four-byte time basis. Every remaining byte is kept as raw
 * channel data. The getters return null or zero until read has run. GetDataResponseParser later
 * slices the raw bytes per variable.
 */
package com.dranomex.weblogger.protocol.smanet.bean.getdata;

import com.dranomex.weblogger.protocol.smanet.ChannelType;
import com.dranomex.weblogger.protocol.smanet.ControlByte;
import com.dranomex.weblogger.protocol.smanet.NetworkAddress;
import com.dranomex.weblogger.protocol.smanet.bean.SmaNetResponse;
import com.dranomex.weblogger.protocol.smanet.msg.response.SmaNetResponseMessage;
import com.dranomex.weblogger.protocol.util.QueueUtil;
import com.serotonin.util.queue.ByteQueue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDataResponse extends SmaNetResponse {
	/**
	 * The logger is obtained for SmaNetResponseMessage, so this class's debug output appears under
	 * that class's category.
	 */
	private static final Logger logger = LoggerFactory.getLogger(SmaNetResponseMessage.class);

	public GetDataResponse(NetworkAddress sourceId, NetworkAddress targetId, ControlByte controlByte,
			int packetCounter, int command) {
		super(sourceId, targetId, controlByte, packetCounter, command);
	}

	@Override
	public void read(ByteQueue queue) {
		int channelType = QueueUtil.popU2BLittleEndian(queue);
		logger.debug("channelType = {}", Integer.toHexString(channelType).toUpperCase());
		this.channelType = new ChannelType(channelType);
		logger.debug("channelType decoded = {}", this.channelType.toString());
		channelIndex = queue.popU1B();
		logger.debug("channelIndex = {}", Integer.toHexString(channelIndex).toUpperCase());
		numOfDataRecords = QueueUtil.popU2BLittleEndian(queue);
		logger.debug("numOfDataRecords = {}", Integer.toHexString(numOfDataRecords).toUpperCase());
		// Date takes milliseconds, so the seconds are multiplied by 1000; for example, 1000
		// seconds becomes 1,000,000 ms. Because sec is a long, even 0xFFFFFFFF seconds does not
		// overflow the multiplication.
		long sec = QueueUtil.popU4BLittleEndian(queue);
		date = new Date(sec*1000); // sec to millis
		// The guard avoids building a DateFormat on every reply when debug logging is off.
		if(logger.isDebugEnabled()) {
			DateFormat fmt = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			logger.debug("date = {}", fmt.format(date));
		}
		timeBasis = QueueUtil.popU4BLittleEndian(queue);
		logger.debug("time basis = {} seconds", timeBasis);
		// This takes everything still in the queue, so it must be the last read. It leaves exactly
		// the bytes after the 13-byte fixed header (2+1+2+4+4).
		channelsData = queue.popAll();
	}

	private ChannelType channelType;
	private int channelIndex; // channel id
	private int numOfDataRecords;
	private long timeBasis;
	private Date date;
	private byte[] channelsData;
	
	public ChannelType getChannelType() {
		return channelType;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public int getNumOfDataRecords() {
		return numOfDataRecords;
	}

	public long getTimeBasis() {
		return timeBasis;
	}

	public Date getDate() {
		return date;
	}

	public byte[] getChannelsData() {
		return channelsData;
	}
}

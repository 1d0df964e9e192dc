/*
 * Decodes the payload of a channel-info reply into a list of ChannelInfo objects, one per channel
 * record. read loops while bytes remain, and each record starts with a 23-byte common part: index,
 * type, data format, fill and a 16-byte name. createChannelInfo then dispatches on the channel
 * type to a reader that consumes that type's trailing fields. setCommonData copies the common
 * values into the result, which is appended to the list in arrival order.
 */
package com.dranomex.weblogger.protocol.smanet.bean.getcinfo;

import com.dranomex.weblogger.protocol.smanet.ChannelDataFormat;
import com.dranomex.weblogger.protocol.smanet.ChannelType;
import com.dranomex.weblogger.protocol.smanet.ControlByte;
import com.dranomex.weblogger.protocol.smanet.NetworkAddress;
import com.dranomex.weblogger.protocol.smanet.bean.SmaNetResponse;
import com.dranomex.weblogger.protocol.smanet.msg.response.SmaNetResponseMessage;
import com.dranomex.weblogger.protocol.util.QueueUtil;
import com.serotonin.util.queue.ByteQueue;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetChannelInfoResponse extends SmaNetResponse {
	private static final Charset MSG_CHARSET = Charset.forName("ISO-8859-1");
	/**
	 * Log output goes under the SmaNetResponseMessage logger name, not this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger(SmaNetResponseMessage.class);
	/**
	 * Filled only by read; each call appends, so reading twice accumulates records.
	 */
	private final List<ChannelInfo> channelInfoList = new ArrayList<>();
	
	public GetChannelInfoResponse(final NetworkAddress sourceId, final NetworkAddress targetId, final ControlByte controlByte,
			final int packetCounter, final int command) {
		super(sourceId, targetId, controlByte, packetCounter, command);
	}
	
	public List<ChannelInfo> getChannelInfoList() {
		return channelInfoList;
	}
	
	@Override
	public void read(final ByteQueue queue) {
		// Ends only when every byte is consumed. Each reader must take exactly its own record's
		// bytes, or the next record would start at the wrong offset.
		while (queue.size() > 0) {
			logger.debug("Nuovo canale trovato");
			int channelIndex = queue.popU1B();
			logger.debug("channelIndex = {}", Integer.toHexString(channelIndex).toUpperCase());
			int channelType = QueueUtil.popU2BLittleEndian(queue);
			logger.debug("channelType = {}", Integer.toHexString(channelType).toUpperCase());
			ChannelType channelTypeBean = new ChannelType(channelType);
			logger.debug("channelType decoded = {}", channelTypeBean.toString());
			int dataFormat = QueueUtil.popU2BLittleEndian(queue);
			logger.debug("dataFormat = {}", Integer.toHexString(dataFormat).toUpperCase());
			ChannelDataFormat channelDataFormatBean = new ChannelDataFormat(dataFormat);
			logger.debug("dataFormat decoded = {}", channelDataFormatBean.toString());
			int fill = QueueUtil.popU2BLittleEndian(queue);
			logger.debug("fill = {}", Integer.toHexString(fill).toUpperCase());
			// trim drops padding at both ends, including NUL bytes, because it removes every
			// character at or below a space.
			String channelName = queue.popString(16, MSG_CHARSET).trim();
			logger.debug("channelName = '{}'", channelName);
			channelInfoList.add(createChannelInfo(channelIndex, channelTypeBean, channelDataFormatBean, fill, channelName, queue));
		}
	}
	
	private ChannelInfo createChannelInfo(final int channelIndex, final ChannelType channelType, final ChannelDataFormat dataFormat,
			final int fill, final String channelName, final ByteQueue queue) {
		ChannelInfo chInfo = null;
		// The checks run in this order, so a type reporting more than one kind is read as the
		// first match. An unknown type throws, leaving the channels decoded so far in the list.
		if (channelType.isAnalog()) {
			chInfo = readAnalogData(queue);
		} else if (channelType.isDigital()) {
			chInfo = readDigitalData(queue);
		} else if (channelType.isCounter()) {
			chInfo = readCounterData(queue);
		} else if (channelType.isStatus()) {
			chInfo = readStatusData(queue);
		} else {
			throw new RuntimeException("Formato dati sconosciuto");
		}
		setCommonData(chInfo, channelIndex, channelType, dataFormat, fill, channelName);
		return chInfo;
	}
	
	private ChannelInfo readStatusData(final ByteQueue queue) {
		StatusChannelInfo chInfo = new StatusChannelInfo();
		logger.debug("Reading status data");
		// Status is the only variable-length kind: a two-byte length comes first and that many
		// bytes of text follow.
		int size = QueueUtil.popU2BLittleEndian(queue);
		logger.debug("size = {}", size);
		String statusTexts = queue.popString(size, MSG_CHARSET).trim();
		logger.debug("statusTexts = '{}'", statusTexts);
		chInfo.setStatusTexts(statusTexts);
		return chInfo;
	}
	
	private ChannelInfo readCounterData(final ByteQueue queue) {
		CounterChannelInfo chInfo = new CounterChannelInfo();
		logger.debug("Reading counter data");
		String unit = queue.popString(8, MSG_CHARSET).trim();
		logger.debug("unit = '{}'", unit);
		chInfo.setUnit(unit);
		// The four bytes are reinterpreted as an IEEE 754 float. Building the BigDecimal from
		// Float.toString keeps the short decimal form, so 0.1f becomes 0.1 rather than
		// 0.100000001490116119384765625.
		Float gain = Float.intBitsToFloat(QueueUtil.popS4BLittleEndian(queue));
		logger.debug("gain = {}", gain);
		chInfo.setGain(new BigDecimal(gain.toString()));
		return chInfo;
	}
	
	private ChannelInfo readDigitalData(final ByteQueue queue) {
		DigitalChannelInfo chInfo = new DigitalChannelInfo();
		logger.debug("Reading digital data");
		String txtLo = queue.popString(16, MSG_CHARSET).trim();
		logger.debug("txtLo = '{}'", txtLo);
		chInfo.setTxtLo(txtLo);
		String txtHi = queue.popString(16, MSG_CHARSET).trim();
		logger.debug("txtHi = '{}'", txtHi);
		chInfo.setTxtHi(txtHi);
		return chInfo;
	}
	
	private ChannelInfo readAnalogData(final ByteQueue queue) {
		AnalogChannelInfo chInfo = new AnalogChannelInfo();
		logger.debug("Reading analog data");
		// The analog trailer is 16 bytes: 8 of unit text, then the low and high values as two
		// 4-byte floats.
		String unit = queue.popString(8, MSG_CHARSET).trim();
		logger.debug("unit = '{}'", unit);
		chInfo.setUnit(unit);
		Float loVal = Float.intBitsToFloat(QueueUtil.popS4BLittleEndian(queue));
		logger.debug("loVal (gain) = {}", loVal);
		chInfo.setLoVal(new BigDecimal(loVal.toString()));
		Float hiVal = Float.intBitsToFloat(QueueUtil.popS4BLittleEndian(queue));
		logger.debug("hiVal (offset) = {}", hiVal);
		chInfo.setHiVal(new BigDecimal(hiVal.toString()));
		return chInfo;
	}
	
	private void setCommonData(final ChannelInfo chInfo, final int channelIndex, final ChannelType channelType,
			final ChannelDataFormat dataFormat, final int fill, final String channelName) {
		chInfo.setChannelIndex(channelIndex);
		chInfo.setChannelType(channelType);
		chInfo.setDataFormat(dataFormat);
		chInfo.setFill(fill);
		chInfo.setChannelName(channelName);
	}
	
}

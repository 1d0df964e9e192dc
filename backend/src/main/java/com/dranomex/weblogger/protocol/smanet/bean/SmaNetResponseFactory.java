/*
 * Turns a received SMA-Net byte stream into a typed response object. parseHeader consumes the
 * seven header bytes and rejects frames marked as requests. createResponse then picks the response
 * class from the command code and lets it read the bytes left in the same queue, so header parsing
 * must come first. isLastTelegram tells callers whether more telegrams of a multi-part reply are
 * pending.
 */
package com.dranomex.weblogger.protocol.smanet.bean;

import com.dranomex.weblogger.protocol.smanet.ControlByte;
import com.dranomex.weblogger.protocol.smanet.NetworkAddress;
import com.dranomex.weblogger.protocol.smanet.SmaNetHeader;
import com.dranomex.weblogger.protocol.smanet.bean.getcinfo.GetChannelInfoResponse;
import com.dranomex.weblogger.protocol.smanet.bean.getdata.GetDataResponse;
import com.dranomex.weblogger.protocol.smanet.constant.CommandCode;
import com.dranomex.weblogger.protocol.smanet.exception.SmaNetTransportException;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SmaNetResponseFactory {
	private static final Logger logger = LoggerFactory.getLogger(SmaNetResponseFactory.class);
	
	/**
	 * Crea l'header e il corpo di risposta del telegramma SMA-Net
	 * 
	 * @param smaDataQueue stream dati del telegramma SMA-Net
	 * @return la classe corrispondente del telegramma analizzato
	 * @throws SmaNetTransportException
	 */
	public static SmaNetResponse createResponse(final ByteQueue smaDataQueue) throws SmaNetTransportException {
		SmaNetHeader header = parseHeader(smaDataQueue);
		return createResponse(header, smaDataQueue);
	}
	
	public static boolean isLastTelegram(final SmaNetHeader header) {
		logger.debug("Controllo se c'è bisogno di altri telegrammi per completare la risposta");
		// A packet counter of zero marks the final telegram; any other value, such as 3, means
		// further parts must still be requested.
		if (header.getPacketCounter() == 0) {
			return true;
		}
		return false;
	}
	
	public static SmaNetHeader parseHeader(final ByteQueue smaDataQueue) throws SmaNetTransportException {
		final Logger logger = LoggerFactory.getLogger(SmaNetResponseFactory.class);
		NetworkAddress sourceId = readNetworkAddress(smaDataQueue);
		logger.debug("sourceId = {}", sourceId);
		NetworkAddress targetId = readNetworkAddress(smaDataQueue);
		logger.debug("targetId = {}", targetId);
		ControlByte controlByte = new ControlByte(smaDataQueue.popU1B());
		logger.debug("controlByte = {}", controlByte);
		// Checked before the remaining bytes are read, so a request echoed back is refused with
		// the checked SmaNetTransportException rather than decoded.
		if (controlByte.isRequest()) {
			throw new SmaNetTransportException("Il pacchetto ricevuto non è una risposta");
		}
		int packetCounter = smaDataQueue.popU1B();
		logger.debug("packetCounter = {}", Integer.toHexString(packetCounter).toUpperCase());
		int commandCode = smaDataQueue.popU1B();
		logger.debug("command = {}", Integer.toHexString(commandCode).toUpperCase());
		return new SmaNetHeader(sourceId, targetId, controlByte, packetCounter, commandCode);
	}
	
	public static SmaNetResponse createResponse(final NetworkAddress sourceId, final NetworkAddress targetId, final ControlByte controlByte,
			final int packetCounter, final int commandCode, final ByteQueue smaUserData) {
		SmaNetResponse protocolResponse = null;
		// Only the get-data and channel-info commands are mapped. Any other code throws an
		// unchecked RuntimeException, which the header-based createResponse does not declare.
		if (commandCode == CommandCode.CMD_GET_DATA) {
			protocolResponse = new GetDataResponse(sourceId, targetId, controlByte, packetCounter, commandCode);
		} else if (commandCode == CommandCode.CMD_GET_CINFO) {
			protocolResponse = new GetChannelInfoResponse(sourceId, targetId, controlByte, packetCounter, commandCode);
		}
		if (protocolResponse == null) {
			throw new RuntimeException("Comando " + commandCode + " non supportato");
		}
		// read consumes the user data from the queue; the channel-info reply keeps reading until
		// the queue is empty.
		protocolResponse.read(smaUserData);
		return protocolResponse;
	}
	
	public static SmaNetResponse createResponse(final SmaNetHeader header, final ByteQueue smaUserData) {
		return createResponse(header.getSourceId(), header.getTargetId(), header.getControlByte(), header.getPacketCounter(),
				header.getCommandCode(), smaUserData);
	}
	
	private static NetworkAddress readNetworkAddress(final ByteQueue queue) {
		int deviceId = queue.popU1B();
		int networkAddressH = queue.popU1B();
		// The second address byte holds two nibbles: 0x23 yields 2 from the high half and 3 from
		// the low half. Both are passed to NetworkAddress together with the first byte, the device
		// id.
		return new NetworkAddress((networkAddressH & 0xF0) >> 4, networkAddressH & 0x0F, deviceId);
	}
	
}

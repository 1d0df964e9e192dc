/*
 * Decodes one received Fronius frame into a FroniusResponse and wraps it. Decoding runs in a fixed
 * order: the checksum is computed over the queue before anything is read, the three start bytes
 * are checked, the header fields are popped, the response chosen by FroniusResponseCreator reads
 * the payload, and then the trailing checksum byte is compared with the computed one.
 */
package com.dranomex.weblogger.protocol.fronius.msg.response;

import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.fronius.constant.CommonConstants;
import com.dranomex.weblogger.protocol.fronius.response.FroniusResponse;
import com.dranomex.weblogger.protocol.util.EncodingUtil;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Messaggio di risposta con protocollo Fronius
 * 
 */
public class FroniusResponseMessage implements IncomingResponseMessage {
	
	private static final Logger logger = LoggerFactory.getLogger(FroniusResponseMessage.class);
	
	/**
	 * Set once at construction from the decoded frame; FroniusMessageHandler hands it out as the
	 * protocol Response.
	 */
	private final FroniusResponse deviceResponse;

	public FroniusResponseMessage(FroniusResponse deviceResponse) {
		this.deviceResponse = deviceResponse;
	}

	public FroniusResponse getDeviceResponse() {
		return deviceResponse;
	}
	
	/**
	 * Parsa la risposta e ne crea una istanza
	 */
	static FroniusResponseMessage createFroniusResponseMessage(ByteQueue queue) throws TransportException {
		logger.debug("Parsing della risposta");
		
		if (logger.isDebugEnabled()) {
			byte [] receivedData = queue.peekAll();			
			logger.debug("Dati ricevuti in formato hex: {}", EncodingUtil.getHexString(receivedData));
		}
		
		// calcolo il checksum con tutti i bytes dopo il comando di avvio
		int calculatedChecksum = calculateChecksum(queue);
		// The sum has to be taken before any pop, because calculateChecksum counts positions from
		// the current head of the queue.
		logger.debug("Checksum calcolato = {}", EncodingUtil.getHexString(EncodingUtil.intToByteArray(calculatedChecksum)));

		logger.debug("Recupero start");
		// recupero i valori iniziali del messaggio
		for (int i = 0; i < CommonConstants.MSG_START_FIELD_LENGTH; i++) {
			// Each of the three start bytes must equal 0x80; the first mismatch stops decoding
			// with a TransportException and leaves the rest of the frame unread.
			int startValue = queue.popU1B();
			
			if (startValue != CommonConstants.MSG_START_VALUE) {
				logger.error("La risposta Fronius non inizia per {}, ma per {}", 
						Integer.toHexString(CommonConstants.MSG_START_VALUE).toUpperCase(),
						Integer.toHexString(startValue).toUpperCase());
				throw new TransportException("Risposta con byte di start errato");
			}
		}
		
		// recupero i dati
		int length = queue.popU1B();
		// The length byte is only logged; the response's read method decides how many payload
		// bytes are consumed.
		logger.debug("Lunghezza = {}", length);
		int deviceType = queue.popU1B();
		logger.debug("Tipo dispositivo = {}", Integer.toHexString(deviceType).toUpperCase());
		int deviceId =  queue.popU1B();
		logger.debug("Id dispositivo = {}", Integer.toHexString(deviceId).toUpperCase());
		int command = queue.popU1B();
		logger.debug("Comando = {}", Integer.toHexString(command).toUpperCase());

		// Can throw a RuntimeException for an unsupported command, which is not a
		// TransportException.
		FroniusResponse froniusResponse = FroniusResponseCreator.createResponse(deviceType, deviceId, command, queue);
		
		// Assumes read consumed exactly the payload, so this pop returns the last byte of the
		// frame.
		int messageChecksum = queue.popU1B();
		logger.debug("Checksum nel messaggio = {}", EncodingUtil.getHexString(EncodingUtil.intToByteArray(messageChecksum)));
		
		// A mismatch is detected only after the payload has been parsed, by which point the whole
		// frame has already been popped.
		if (calculatedChecksum != messageChecksum) {
			logger.error("CRC errato");
			throw new TransportException("CRC errato (deviceId=" + deviceId + ")");
		}
		
		return new FroniusResponseMessage(froniusResponse);
	}
	
	/**
	 * Adds up the bytes from index 3 to the one before the last, each taken as unsigned, then
	 * takes the result modulo 256. The queue must therefore hold exactly one frame with its
	 * checksum last. For example, 80 80 80 00 01 01 10 12 sums 00+01+01+10 to 0x12, which matches
	 * the final byte.
	 */
	private static int calculateChecksum(ByteQueue queue) {
		 // salto i byte di start e l'ultimo byte (checksum)
		int checksum = 0;		
		for (int i = CommonConstants.MSG_START_FIELD_LENGTH; i < queue.size() - 1; i++) {
			checksum += queue.peek(i) & 0xff;
		}
		
		return checksum % 256;
	}
}

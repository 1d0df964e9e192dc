package com.dranomex.weblogger.protocol.mastervolt.msg.response;

import com.dranomex.weblogger.protocol.mastervolt.NodeId;
import com.dranomex.weblogger.protocol.mastervolt.constant.CommandType;
import com.dranomex.weblogger.protocol.mastervolt.exception.MastervoltTransportException;
import com.dranomex.weblogger.protocol.mastervolt.response.MastervoltResponse;
import com.dranomex.weblogger.protocol.util.EncodingUtil;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Risposta del device contenuta in un messaggio
 * 
 */
public class MastervoltResponseMessage implements IncomingResponseMessage {

    private final static Logger logger = LoggerFactory.getLogger(MastervoltResponseMessage.class);

    private final MastervoltResponse deviceResponse;

    public MastervoltResponseMessage(MastervoltResponse deviceResponse) {
	this.deviceResponse = deviceResponse;
    }

    public MastervoltResponse getDeviceResponse() {
	return deviceResponse;
    }

    static MastervoltResponseMessage createMastervoltResponseMessage(ByteQueue queue)
	    throws MastervoltTransportException {
	logger.debug("Parsing della risposta");

	// Length and checksum are taken while the whole frame is still in the queue, before the pops
	// below consume it.
	int msgLength = queue.size();

	if (logger.isDebugEnabled()) {
	    byte[] receivedData = queue.peekAll();
	    logger.debug("Dati ricevuti in formato hex: {}", EncodingUtil.getHexString(receivedData));
	}

	// Calcola il checksum del messaggio della risposta
	int calculatedChecksum = calculateChecksum(queue);
	logger.debug("Checksum calcolato = {}", EncodingUtil.getHexString(EncodingUtil.intToByteArray(calculatedChecksum)));

	// Estrae l'id del target
	NodeId targetId = readNodeId(queue);
	logger.debug("targetId = {}", targetId);

	// Estrae l'id del source
	NodeId sourceId = readNodeId(queue);
	logger.debug("sourceId = {}", sourceId);

	// Estrae il comando
	int command = queue.popU1B();
	logger.debug("command = {}", Integer.toHexString(command).toUpperCase());

	// Effettua un controllo sulla lunghezza del messaggio in base al comando ricevuto
	if (!checkMsgLength(command, msgLength)) {
	    logger.debug("Pacchetto ricevuto troppo corto: {} byte", msgLength);
	    return null;
	}

	// Crea e legge la risposta del device
	MastervoltResponse deviceResponse = new MastervoltResponse(sourceId, targetId, command);
	// Consumes the payload, so the next byte left must be the checksum.
	deviceResponse.read(queue);

	// Verifica il checksum
	int msgChecksum = queue.popU1B();
	logger.debug("Checksum nel messaggio = {}", EncodingUtil.getHexString(EncodingUtil.intToByteArray(msgChecksum)));
	// A mismatch throws with the sender's id rather than returning a partial response.
	if (calculatedChecksum != msgChecksum) {
	    logger.error("Checksum errato");
	    throw new MastervoltTransportException("Checksum errato", sourceId);
	}

	return new MastervoltResponseMessage(deviceResponse);
    }

    /**
     * Node id is two bytes, low byte first: deviceId is 12 bits, subId 4 bits. E.g. low 0xAF, high
     * 0xFF gives deviceId 0xFF0 + 0xA = 0xFFA, subId 0xF.
     */
    private static NodeId readNodeId(ByteQueue queue) {
	int nodeIdL = queue.popU1B();
	int nodeIdH = queue.popU1B();

	// I 4 bit alti del nodeIdL sono i 4 bit meno significativi del deviceId
	int deviceId4LSB = (nodeIdL & 0xF0) >>> 4;
	int deviceId = (nodeIdH << 4) + deviceId4LSB;

	// I 4 bit bassi del nodeIdL
	int subId = nodeIdL & 0x0F;

	return new NodeId(deviceId, subId);
    }

    /**
     * Sums every byte except the last, which is the received checksum; assumes the queue holds
     * exactly one frame.
     */
    private static int calculateChecksum(ByteQueue queue) {
	int total = 0;
	for (int i = 0; i < queue.size() - 1; i++) {
	    total += queue.peek(i) & 0xFF;
	}

	return total % 0x100;
    }

    /**
     * Lengths are whole frames: two 2-byte node ids, command and checksum take 6 bytes, leaving 3
     * payload bytes for daily profits and 25 for monitor data.
     */
    private static boolean checkMsgLength(int command, int msgLength) {
	switch (command) {
	case CommandType.REQUEST_DAILY_PROFITS:
	    if (msgLength != 9) {
		return false;
	    }
	    break;
	case CommandType.REQUEST_CURRENT_MONITOR_DATA:
	    if (msgLength != 31) {
		return false;
	    }
	    break;
	default:
	    // The parser logs this and rethrows it to the caller.
	    throw new RuntimeException("Comando sconosciuto");
	}

	return true;
    }

}

/*
 * Builds the follow-up request used when a reply spans several telegrams. From the last response
 * telegram it makes a request back to that sender with the same command code and packet counter,
 * so the device can send the next part. Only SMA-Net response messages are accepted.
 */
package com.dranomex.weblogger.protocol.smanet.bean;

import com.dranomex.weblogger.protocol.message.MultiTelegramRequestFactory;
import com.dranomex.weblogger.protocol.message.MultiTelegramResponseMessage;
import com.dranomex.weblogger.protocol.smanet.ControlByte;
import com.dranomex.weblogger.protocol.smanet.SmaNetHeader;
import com.dranomex.weblogger.protocol.smanet.msg.response.SmaNetResponseMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmaNetMultiTelegramRequestCreator implements MultiTelegramRequestFactory {
	private static final Logger logger = LoggerFactory.getLogger(SmaNetMultiTelegramRequestCreator.class);
	
	public SmaNetMultiTelegramRequestCreator() {
	}
	
	@Override
	public SmaNetRequest createNextRequest(final MultiTelegramResponseMessage lastResponseMsg) {
		// Any other message type, including null, fails here with IllegalArgumentException,
		// because only an SMA-Net header can supply the addresses and counter.
		if (!(lastResponseMsg instanceof SmaNetResponseMessage)) {
			throw new IllegalArgumentException("Il telegramma non fa parte di un messaggio SMA-Net");
		} else {
			SmaNetResponseMessage msg = (SmaNetResponseMessage) lastResponseMsg;
			logger.debug("Creazione richiesta telegramma successivo");
			SmaNetHeader header = msg.getHeader();
			SmaNetRequest req = new SmaNetRequest();
			// Source and target are swapped: the device that answered becomes the target of the
			// next request.
			req.setSourceId(header.getTargetId());
			req.setTargetId(header.getSourceId());
			req.setControlByte(new ControlByte(false, true, false));
			req.setPacketCounter(header.getPacketCounter());
			req.setCommandCode(header.getCommandCode());
			return req;
		}
	}
	
}

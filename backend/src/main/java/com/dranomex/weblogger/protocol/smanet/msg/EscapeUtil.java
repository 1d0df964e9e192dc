/*
 * Adds and removes PPP-style byte stuffing on frames. escape copies the three header bytes and the
 * final byte unchanged; each byte between them that needs escaping becomes the escape character
 * followed by the byte XORed with 0x20. unescape walks the whole queue, drops control characters
 * set in ACCM, and XORs back the byte after each escape character. escape only peeks, so its
 * source stays intact, while unescape pops its source empty.
 */
package com.dranomex.weblogger.protocol.smanet.msg;

import com.dranomex.weblogger.protocol.util.EncodingUtil;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EscapeUtil {

	public static ByteQueue escape(ByteQueue src) {
		Logger logger = LoggerFactory.getLogger(EscapeUtil.class);

		if(logger.isDebugEnabled()) {
			logger.debug("Escaping contenuto del frame");
			logger.debug("Dati pre-escaping in formato hex: {}", 
					EncodingUtil.getHexString(src.peekAll()));
		}
		
		ByteQueue escapedQueue = new ByteQueue(); 
		// primi 3 caratteri (header) copiati senza escaping
		for(int i=0; i<3; i++) escapedQueue.push(src.peek(i)); 

		// The loop stops before the last byte so that the closing frame delimiter is never
		// escaped.
		for(int i=3; i<src.size()-1  ; i++) {
		    int tmpChar = src.peek(i) & 0xFF;
		    if (mustEscape(tmpChar)) {
		    	escapedQueue.push(PPPFrameConstants.PPP_FRAME_CONTROL_ESCAPE_CHARACTER);
		    	escapedQueue.push(tmpChar ^ PPPFrameConstants.PPP_FRAME_ESCAPE_XOR_CHARACTER);
		    } else {
		    	escapedQueue.push(tmpChar);
		    }
		}
		// ultimo carattere
		escapedQueue.push(src.peek(src.size()-1));

		return escapedQueue;
	}

	public static ByteQueue unescape(ByteQueue src) {
		Logger logger = LoggerFactory.getLogger(EscapeUtil.class);

		logger.debug("Unescaping contenuto del frame");
		ByteQueue unescapedQueue = new ByteQueue(); 

		boolean postEscapeChar = false;
		int srcQueueSize = src.size();
		for(int i=0; i<srcQueueSize; i++) {
		    int tmpChar = src.popU1B();
		    // Control bytes below 32 whose bit is set in ACCM are discarded, which matches the set
		    // that escape encodes. ACCM 0xE0000 has bits 17, 18 and 19 set, so 0x11, 0x12 and 0x13
		    // are dropped.
		    if(tmpChar < 32 &&
				    ((PPPFrameConstants.ACCM & 1<<tmpChar)>0)) 
		    	continue; // Remove control characters if they exist 

		    switch(tmpChar){
			    // The escape byte itself is never output; it only marks the next byte for XOR, so
			    // for example 0x7D 0x5E becomes 0x7E.
			    case PPPFrameConstants.PPP_FRAME_CONTROL_ESCAPE_CHARACTER:
			    	postEscapeChar = true;
			    	break;
			    default:
					if (postEscapeChar) {
					    tmpChar ^= PPPFrameConstants.PPP_FRAME_ESCAPE_XOR_CHARACTER;
					}
					unescapedQueue.push(tmpChar);
					postEscapeChar = false;
		    }
		}
			
		if(logger.isDebugEnabled()) {
			logger.debug("Dati post-unescaping in formato hex: {}", 
					EncodingUtil.getHexString(unescapedQueue.peekAll()));
		}

		return unescapedQueue;
	}
	
	private static boolean mustEscape(int tmpChar) {
		// Only codes 0 to 31 are checked against the 32-bit map. Above that range, only the escape
		// character and the frame delimiter need escaping.
		if(tmpChar < 32)  {
			int res = PPPFrameConstants.ACCM & 1<<tmpChar;
			return res > 0;
 
		} else if(tmpChar == PPPFrameConstants.PPP_FRAME_CONTROL_ESCAPE_CHARACTER 
			|| tmpChar == PPPFrameConstants.PPP_FRAME_STOP) {
			return true;
			
		}
		return false;
	}
}

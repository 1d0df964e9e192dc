package com.dranomex.weblogger.protocol.message;

import com.serotonin.messaging.IncomingResponseMessage;

/**
 * A response telegram that can be one of several forming one answer.
 */
public interface MultiTelegramResponseMessage extends IncomingResponseMessage{

	
	/**
	 * confirm if the telegram is the last of a sequence
	 * 
	 * @return true if the telegram is the last of a sequence
	 */
	boolean isLastTelegram();
}

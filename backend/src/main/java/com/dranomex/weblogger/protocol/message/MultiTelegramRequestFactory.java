/*
 * Builds each follow-up request of a multi-telegram exchange from the last telegram received.
 */
package com.dranomex.weblogger.protocol.message;

import com.dranomex.weblogger.protocol.Request;

public interface MultiTelegramRequestFactory {

	Request createNextRequest(MultiTelegramResponseMessage lastResponse);
}

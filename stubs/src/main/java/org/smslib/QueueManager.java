/*
 * Stand-in for SMSLib 3.5 (org.smslib, not served):
 * the messages waiting to be sent (sending is synchronous here, so none waits).
 */

package org.smslib;

public class QueueManager {

	public void removeAllPendingMessages() {
		// sendMessages sends at once: nothing is ever pending
	}
}

/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * IsacVariable.
 */
package com.dranomex.weblogger.writer;

public class IsacWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

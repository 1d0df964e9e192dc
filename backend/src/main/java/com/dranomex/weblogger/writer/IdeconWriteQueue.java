/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * IdeconVariable.
 */
package com.dranomex.weblogger.writer;

public class IdeconWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

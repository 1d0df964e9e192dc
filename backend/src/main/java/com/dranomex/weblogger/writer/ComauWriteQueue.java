/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * ComauVariable.
 */
package com.dranomex.weblogger.writer;

public class ComauWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * CodenetVariable.
 */
package com.dranomex.weblogger.writer;

public class CodenetWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

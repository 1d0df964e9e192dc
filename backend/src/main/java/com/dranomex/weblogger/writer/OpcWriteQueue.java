/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * OpcVariable.
 */
package com.dranomex.weblogger.writer;

public class OpcWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

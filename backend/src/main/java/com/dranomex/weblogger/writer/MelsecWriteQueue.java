/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * MelsecVariable.
 */
package com.dranomex.weblogger.writer;

public class MelsecWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * OpcdaVariable.
 */
package com.dranomex.weblogger.writer;

public class OpcdaWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

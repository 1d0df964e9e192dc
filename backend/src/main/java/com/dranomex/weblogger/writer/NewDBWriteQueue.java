/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * NewdbVariable.
 */
package com.dranomex.weblogger.writer;

public class NewDBWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

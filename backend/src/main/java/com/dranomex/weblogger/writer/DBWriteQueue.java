/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * DbVariable.
 */
package com.dranomex.weblogger.writer;

public class DBWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

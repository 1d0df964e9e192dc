/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * FinsVariable.
 */
package com.dranomex.weblogger.writer;

public class FinsWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

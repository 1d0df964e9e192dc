/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * FocasVariable.
 */
package com.dranomex.weblogger.writer;

public class FocasWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

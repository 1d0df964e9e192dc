/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * NemesisVariable.
 */
package com.dranomex.weblogger.writer;

public class NemesisWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

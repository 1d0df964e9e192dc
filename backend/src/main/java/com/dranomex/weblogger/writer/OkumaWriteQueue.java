/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * OkumaVariable.
 */
package com.dranomex.weblogger.writer;

public class OkumaWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

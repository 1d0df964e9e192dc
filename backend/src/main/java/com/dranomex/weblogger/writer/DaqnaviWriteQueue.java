/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * DaqnaviVariable.
 */
package com.dranomex.weblogger.writer;

public class DaqnaviWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * MitsubishidncVariable.
 */
package com.dranomex.weblogger.writer;

public class MitsubishidncWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

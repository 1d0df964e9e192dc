/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * LasitVariable.
 */
package com.dranomex.weblogger.writer;

public class LasitWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * NisseiVariable.
 */
package com.dranomex.weblogger.writer;

public class NisseiWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

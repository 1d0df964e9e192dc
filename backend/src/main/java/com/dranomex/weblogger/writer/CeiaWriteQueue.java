/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * CeiaVariable.
 */
package com.dranomex.weblogger.writer;

public class CeiaWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

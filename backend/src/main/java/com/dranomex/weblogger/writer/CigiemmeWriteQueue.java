/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * CigiemmeVariable.
 */
package com.dranomex.weblogger.writer;

public class CigiemmeWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

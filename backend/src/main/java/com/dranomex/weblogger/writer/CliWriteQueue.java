/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * CliVariable.
 */
package com.dranomex.weblogger.writer;

public class CliWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

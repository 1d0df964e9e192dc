/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * FileVariable.
 */
package com.dranomex.weblogger.writer;

public class FileWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * HeidenhainVariable.
 */
package com.dranomex.weblogger.writer;

public class HeidenhainWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

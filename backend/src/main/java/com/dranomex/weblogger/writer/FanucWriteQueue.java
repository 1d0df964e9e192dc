/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * FanucVariable.
 */
package com.dranomex.weblogger.writer;

public class FanucWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * XmodVirtualVariable.
 */
package com.dranomex.weblogger.writer;

public class VirtualVariableWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

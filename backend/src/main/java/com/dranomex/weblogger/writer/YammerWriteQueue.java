package com.dranomex.weblogger.writer;

/**
 * Write queue of the Yammer protocol devices; all queue logic is inherited from
 * ProtocolControllerWriteQueue.
 */
public class YammerWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

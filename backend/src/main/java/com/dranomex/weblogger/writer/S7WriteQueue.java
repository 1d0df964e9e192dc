package com.dranomex.weblogger.writer;

/**
 * Adds no behaviour; its class is the registry key used for S7Variable writes.
 */
public class S7WriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

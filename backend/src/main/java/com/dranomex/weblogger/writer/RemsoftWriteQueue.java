package com.dranomex.weblogger.writer;

/**
 * Adds no behaviour; its class is the registry key used for RemsoftVariable writes.
 */
public class RemsoftWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

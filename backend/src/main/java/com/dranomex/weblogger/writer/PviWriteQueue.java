package com.dranomex.weblogger.writer;

/**
 * Adds no behaviour; its class is the registry key used for PviVariable writes.
 */
public class PviWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

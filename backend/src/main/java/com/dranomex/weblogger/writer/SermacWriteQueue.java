package com.dranomex.weblogger.writer;

/**
 * Adds no behaviour; its class is the registry key used for SermacVariable writes.
 */
public class SermacWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

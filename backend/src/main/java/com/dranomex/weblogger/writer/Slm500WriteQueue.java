package com.dranomex.weblogger.writer;

/**
 * Adds no behaviour; its class is the registry key used for Slm500Variable writes.
 */
public class Slm500WriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

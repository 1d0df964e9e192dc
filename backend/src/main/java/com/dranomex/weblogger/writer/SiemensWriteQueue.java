package com.dranomex.weblogger.writer;

/**
 * Adds no behaviour; serves both SiemensVariable and MagazzinoVariable writes through the
 * registry.
 */
public class SiemensWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

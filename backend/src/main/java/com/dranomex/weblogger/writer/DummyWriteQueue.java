/*
 * Gives ProtocolControllerWriteQueue a distinct class type without adding or changing any
 * behaviour.
 */
package com.dranomex.weblogger.writer;

public class DummyWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * NidaqmxVariable.
 */
package com.dranomex.weblogger.writer;

public class NidaqmxWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * ModbusVariable.
 */
package com.dranomex.weblogger.writer;

public class ModbusWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

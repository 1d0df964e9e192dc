/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * MqttVariable.
 */
package com.dranomex.weblogger.writer;

public class MqttWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * EthernetipVariable.
 */
package com.dranomex.weblogger.writer;

public class EthernetipWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * Euromap63Variable.
 */
package com.dranomex.weblogger.writer;

public class Euromap63WriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

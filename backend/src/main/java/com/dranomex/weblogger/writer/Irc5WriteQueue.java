/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * Irc5Variable.
 */
package com.dranomex.weblogger.writer;

public class Irc5WriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

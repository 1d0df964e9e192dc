/*
 * Gives the shared per-device write queue its own class, which getQueueFromTypeVariable uses for
 * AcousticinsightVariable.
 */
package com.dranomex.weblogger.writer;

public class AcousticinsightWriteQueue extends ProtocolControllerWriteQueue {
	// NOP
}

package com.dranomex.weblogger.protocol.mastervolt.response;

import com.dranomex.weblogger.protocol.Response;
import com.dranomex.weblogger.protocol.mastervolt.NodeId;
import com.serotonin.util.queue.ByteQueue;

/**
 * Response whose payload bytes end up as unsigned ints in data, with the checksum being the last
 * byte in the queue.
 */
public class MastervoltResponse implements Response {

	protected final NodeId sourceId;
	protected final NodeId targetId;
	protected final int hexCommand;

	protected int[] data;

	public MastervoltResponse(
			NodeId sourceId, NodeId targetId, int hexCommand) {
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.hexCommand = hexCommand;
	}

	@Override
	public void read(ByteQueue queue) {
		// The loop pops numBytes - 1 bytes, so data[numBytes - 1] stays 0 and the final byte stays
		// in the queue. An empty queue gives a zero-length array.
		int numBytes = queue.size();
		data = new int[numBytes];
		/* alcuni comandi non hanno dati di ritorno, quindi il primo ciclo for va eseguito
		 * iff (numBytes - 1) > 0 (byteQueue.size() - 1 ; mi leggo il checksum!)
		 */
		for(int i = 0; i < numBytes - 1 ; i++)
			data[i] =  queue.popU1B();
	}

	public NodeId getTargetId(){
		return targetId;
	}

	public NodeId getSourceId() {
		return sourceId;
	}

	public int getHexCommand() {
		return hexCommand;
	}

	public int[] getData() {
		return data;
	}

}

/*
 * Holds a request's source and target nodes, its command and three message bytes, and writes them
 * to a byte queue as two bytes per node followed by the command and message bytes.
 */
package com.dranomex.weblogger.protocol.mastervolt.request;

import com.dranomex.weblogger.protocol.Request;
import com.dranomex.weblogger.protocol.mastervolt.NodeId;
import com.serotonin.util.queue.ByteQueue;

public abstract class MastervoltRequest implements Request {

	protected final NodeId sourceId;
	protected final NodeId targetId;
	protected final int hexCommand;
	protected final int messageByte0;
	protected final int messageByte1;
	protected final int messageByte2;
	
	public MastervoltRequest(NodeId sourceId, NodeId targetId, int hexCommand,
			int messageByte0, int messageByte1, int messageByte2) {
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.hexCommand = hexCommand;
		this.messageByte0 = messageByte0;
		this.messageByte1 = messageByte1;
		this.messageByte2 = messageByte2;
	}
	

	@Override
	public void write(ByteQueue queue) {

		// Target comes before source in the written bytes, so swapping these calls would reverse
		// the addressing.
		this.writeNodeId(queue, targetId);
		this.writeNodeId(queue, sourceId);
		
		queue.push(hexCommand);
		queue.push(messageByte0);
		queue.push(messageByte1);
		queue.push(messageByte2);
	}
	
	private void writeNodeId(ByteQueue queue, NodeId nodeId) {
		
		// Each node becomes two bytes: for example, deviceId 0x123 and subId 2 give 0x32 then
		// 0x12, and deviceId bits above 11 are dropped.
		int deviceId4LSB = nodeId.getDeviceId() & 0x000F;
		
		// push dei 4 bit meno significativi del deviceId seguiti dal subId
		queue.push((deviceId4LSB << 4) + nodeId.getSubId());
		
		// push dei bit 4-11 del deviceId
		int nodeIdH = (nodeId.getDeviceId() & 0x0FF0) >>> 4;
		queue.push(nodeIdH);
	}
	
	public NodeId getTargetId() {
		return targetId;
	}
	
	public NodeId getSourceId() {
		return sourceId;
	}
	
	public int getHexCommand() {
		return hexCommand;
	}

}

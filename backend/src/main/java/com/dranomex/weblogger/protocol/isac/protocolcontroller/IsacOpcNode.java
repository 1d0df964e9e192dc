/*
 * Holds one configured variable's id, the OPC UA NodeId it was resolved to, and an optional array
 * index; a null arrayIdx means the node's whole value is reported.
 */
package com.dranomex.weblogger.protocol.isac.protocolcontroller;

import org.opcfoundation.ua.builtintypes.NodeId;

public class IsacOpcNode {

	private int varId;
	private Integer arrayIdx;
	private NodeId nodeId;

	public IsacOpcNode(int varId, Integer arrayIdx, NodeId nodeId) {
		this.varId = varId;
		this.arrayIdx = arrayIdx;
		this.nodeId = nodeId;
	}

	public int getVarId() {
		return varId;
	}

	public void setVarId(int varId) {
		this.varId = varId;
	}

	public NodeId getNodeId() {
		return nodeId;
	}

	public void setNodeId(NodeId nodeId) {
		this.nodeId = nodeId;
	}

	public Integer getArrayIdx() {
		return arrayIdx;
	}

	public void setArrayIdx(Integer arrayIdx) {
		this.arrayIdx = arrayIdx;
	}
}

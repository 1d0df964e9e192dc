/*
 * Mutable holder that pairs a variable id and an optional array index with an org.opcfoundation.ua
 * NodeId.
 */
package com.dranomex.weblogger.protocol.opc.protocolcontroller;

import org.opcfoundation.ua.builtintypes.NodeId;

public class OpcNode {

	private int varId;
	/**
	 * Boxed so it can be null; the constructor stores whatever it is given without checking.
	 */
	private Integer arrayIdx;
	private NodeId nodeId;
	
	public OpcNode(int varId, Integer arrayIdx,  NodeId nodeId) {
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

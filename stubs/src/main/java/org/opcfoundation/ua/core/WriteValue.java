/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * what to write: node, attribute, value.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Unlike the real stack's class, this one does not extend AbstractStructure, so it is neither
 * IEncodeable nor cloneable.
 */
public class WriteValue {

	private NodeId nodeId;
	private UnsignedInteger attributeId;
	private String indexRange;
	private DataValue value;

	public WriteValue() {
	}

	public WriteValue(NodeId nodeId, UnsignedInteger attributeId, String indexRange, DataValue value) {
		this.nodeId = nodeId;
		this.attributeId = attributeId;
		this.indexRange = indexRange;
		this.value = value;
	}

	public NodeId getNodeId() {
		return nodeId;
	}

	public void setNodeId(NodeId nodeId) {
		this.nodeId = nodeId;
	}

	public UnsignedInteger getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(UnsignedInteger attributeId) {
		this.attributeId = attributeId;
	}

	public String getIndexRange() {
		return indexRange;
	}

	public void setIndexRange(String indexRange) {
		this.indexRange = indexRange;
	}

	public DataValue getValue() {
		return value;
	}

	public void setValue(DataValue value) {
		this.value = value;
	}

}

/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * what to read: node, attribute, index range.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Unlike the real stack's class, this one does not extend AbstractStructure, so it is neither
 * IEncodeable nor cloneable.
 */
public class ReadValueId {

	private NodeId nodeId;
	private UnsignedInteger attributeId;
	private String indexRange;
	private QualifiedName dataEncoding;

	public ReadValueId() {
	}

	public ReadValueId(NodeId nodeId, UnsignedInteger attributeId, String indexRange, QualifiedName dataEncoding) {
		this.nodeId = nodeId;
		this.attributeId = attributeId;
		this.indexRange = indexRange;
		this.dataEncoding = dataEncoding;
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

	public QualifiedName getDataEncoding() {
		return dataEncoding;
	}

	public void setDataEncoding(QualifiedName dataEncoding) {
		this.dataEncoding = dataEncoding;
	}

}

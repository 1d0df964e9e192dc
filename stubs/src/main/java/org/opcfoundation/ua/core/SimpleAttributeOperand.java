/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * an event field to select.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Unlike the real stack's class, this one does not extend AbstractStructure, so it is neither
 * IEncodeable nor cloneable.
 */
public class SimpleAttributeOperand {

	private NodeId typeDefinitionId;
	private QualifiedName[] browsePath;
	private UnsignedInteger attributeId;
	private String indexRange;

	public SimpleAttributeOperand() {
	}

	public SimpleAttributeOperand(NodeId typeDefinitionId, QualifiedName[] browsePath, UnsignedInteger attributeId, String indexRange) {
		this.typeDefinitionId = typeDefinitionId;
		this.browsePath = browsePath;
		this.attributeId = attributeId;
		this.indexRange = indexRange;
	}

	public NodeId getTypeDefinitionId() {
		return typeDefinitionId;
	}

	public void setTypeDefinitionId(NodeId typeDefinitionId) {
		this.typeDefinitionId = typeDefinitionId;
	}

	public QualifiedName[] getBrowsePath() {
		return browsePath;
	}

	public void setBrowsePath(QualifiedName[] browsePath) {
		this.browsePath = browsePath;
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

}

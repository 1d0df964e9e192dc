/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a reference found by Browse.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;

/**
 * Unlike the real stack's class, this one does not extend AbstractStructure, so it is neither
 * IEncodeable nor cloneable, and it has no equals override.
 */
public class ReferenceDescription {

	private NodeId referenceTypeId;
	private Boolean isForward;
	private ExpandedNodeId nodeId;
	private QualifiedName browseName;
	private LocalizedText displayName;
	private NodeClass nodeClass;
	private ExpandedNodeId typeDefinition;

	public ReferenceDescription() {
	}

	public ReferenceDescription(NodeId referenceTypeId, Boolean isForward, ExpandedNodeId nodeId, QualifiedName browseName, LocalizedText displayName, NodeClass nodeClass, ExpandedNodeId typeDefinition) {
		this.referenceTypeId = referenceTypeId;
		this.isForward = isForward;
		this.nodeId = nodeId;
		this.browseName = browseName;
		this.displayName = displayName;
		this.nodeClass = nodeClass;
		this.typeDefinition = typeDefinition;
	}

	public NodeId getReferenceTypeId() {
		return referenceTypeId;
	}

	public void setReferenceTypeId(NodeId referenceTypeId) {
		this.referenceTypeId = referenceTypeId;
	}

	public Boolean getIsForward() {
		return isForward;
	}

	public void setIsForward(Boolean isForward) {
		this.isForward = isForward;
	}

	public ExpandedNodeId getNodeId() {
		return nodeId;
	}

	public void setNodeId(ExpandedNodeId nodeId) {
		this.nodeId = nodeId;
	}

	public QualifiedName getBrowseName() {
		return browseName;
	}

	public void setBrowseName(QualifiedName browseName) {
		this.browseName = browseName;
	}

	public LocalizedText getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocalizedText displayName) {
		this.displayName = displayName;
	}

	public NodeClass getNodeClass() {
		return nodeClass;
	}

	public void setNodeClass(NodeClass nodeClass) {
		this.nodeClass = nodeClass;
	}

	public ExpandedNodeId getTypeDefinition() {
		return typeDefinition;
	}

	public void setTypeDefinition(ExpandedNodeId typeDefinition) {
		this.typeDefinition = typeDefinition;
	}

}

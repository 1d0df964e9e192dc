/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * what to browse from a node.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Plain getter and setter holder; unlike the stack's generated structure, it has no clone method
 * and no encoding ids.
 */
public class BrowseDescription {

	private NodeId nodeId;
	private BrowseDirection browseDirection;
	private NodeId referenceTypeId;
	private Boolean includeSubtypes;
	private UnsignedInteger nodeClassMask;
	private UnsignedInteger resultMask;

	public BrowseDescription() {
	}

	public NodeId getNodeId() {
		return nodeId;
	}

	public void setNodeId(NodeId nodeId) {
		this.nodeId = nodeId;
	}

	public BrowseDirection getBrowseDirection() {
		return browseDirection;
	}

	public void setBrowseDirection(BrowseDirection browseDirection) {
		this.browseDirection = browseDirection;
	}

	public NodeId getReferenceTypeId() {
		return referenceTypeId;
	}

	public void setReferenceTypeId(NodeId referenceTypeId) {
		this.referenceTypeId = referenceTypeId;
	}

	public Boolean getIncludeSubtypes() {
		return includeSubtypes;
	}

	public void setIncludeSubtypes(Boolean includeSubtypes) {
		this.includeSubtypes = includeSubtypes;
	}

	public UnsignedInteger getNodeClassMask() {
		return nodeClassMask;
	}

	public void setNodeClassMask(UnsignedInteger nodeClassMask) {
		this.nodeClassMask = nodeClassMask;
	}

	public UnsignedInteger getResultMask() {
		return resultMask;
	}

	public void setResultMask(UnsignedInteger resultMask) {
		this.resultMask = resultMask;
	}

}

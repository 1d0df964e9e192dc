/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * one method call.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Plain holder of one call's target and arguments, without the stack structure's clone method or
 * encoding ids.
 */
public class CallMethodRequest {

	private NodeId objectId;
	private NodeId methodId;
	private Variant[] inputArguments;

	public CallMethodRequest() {
	}

	public CallMethodRequest(NodeId objectId, NodeId methodId, Variant[] inputArguments) {
		this.objectId = objectId;
		this.methodId = methodId;
		this.inputArguments = inputArguments;
	}

	public NodeId getObjectId() {
		return objectId;
	}

	public void setObjectId(NodeId objectId) {
		this.objectId = objectId;
	}

	public NodeId getMethodId() {
		return methodId;
	}

	public void setMethodId(NodeId methodId) {
		this.methodId = methodId;
	}

	public Variant[] getInputArguments() {
		return inputArguments;
	}

	public void setInputArguments(Variant[] inputArguments) {
		this.inputArguments = inputArguments;
	}

}

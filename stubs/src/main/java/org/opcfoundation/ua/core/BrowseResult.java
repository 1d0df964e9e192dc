/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * result of browsing one node.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ByteString;
import org.opcfoundation.ua.builtintypes.StatusCode;

/**
 * Plain getter and setter holder of one browse result, lacking the clone method and encoding ids
 * that the stack's structure carries.
 */
public class BrowseResult {

	private StatusCode statusCode;
	private ByteString continuationPoint;
	private ReferenceDescription[] references;

	public BrowseResult() {
	}

	public BrowseResult(StatusCode statusCode, ByteString continuationPoint, ReferenceDescription[] references) {
		this.statusCode = statusCode;
		this.continuationPoint = continuationPoint;
		this.references = references;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(StatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public ByteString getContinuationPoint() {
		return continuationPoint;
	}

	public void setContinuationPoint(ByteString continuationPoint) {
		this.continuationPoint = continuationPoint;
	}

	public ReferenceDescription[] getReferences() {
		return references;
	}

	public void setReferences(ReferenceDescription[] references) {
		this.references = references;
	}

}

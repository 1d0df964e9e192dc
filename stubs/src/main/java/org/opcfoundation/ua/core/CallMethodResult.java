/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * result of one method call.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;

/**
 * Plain getter and setter holder of one call's outcome; the stack's structure also has a clone
 * method and encoding ids, which this one lacks.
 */
public class CallMethodResult {

	private StatusCode statusCode;
	private StatusCode[] inputArgumentResults;
	private Variant[] outputArguments;

	public CallMethodResult() {
	}

	public CallMethodResult(StatusCode statusCode, StatusCode[] inputArgumentResults, Variant[] outputArguments) {
		this.statusCode = statusCode;
		this.inputArgumentResults = inputArgumentResults;
		this.outputArguments = outputArguments;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(StatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public StatusCode[] getInputArgumentResults() {
		return inputArgumentResults;
	}

	public void setInputArgumentResults(StatusCode[] inputArgumentResults) {
		this.inputArgumentResults = inputArgumentResults;
	}

	public Variant[] getOutputArguments() {
		return outputArguments;
	}

	public void setOutputArguments(Variant[] outputArguments) {
		this.outputArguments = outputArguments;
	}

}

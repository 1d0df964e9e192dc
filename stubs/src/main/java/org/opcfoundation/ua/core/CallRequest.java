/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * Call service request.
 */

package org.opcfoundation.ua.core;

/**
 * Plain holder of header and calls, without the stack's clone method or encoding ids.
 */
public class CallRequest {

	private RequestHeader requestHeader;
	private CallMethodRequest[] methodsToCall;

	public CallRequest() {
	}

	public CallRequest(RequestHeader requestHeader, CallMethodRequest[] methodsToCall) {
		this.requestHeader = requestHeader;
		this.methodsToCall = methodsToCall;
	}

	public RequestHeader getRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(RequestHeader requestHeader) {
		this.requestHeader = requestHeader;
	}

	public CallMethodRequest[] getMethodsToCall() {
		return methodsToCall;
	}

	public void setMethodsToCall(CallMethodRequest[] methodsToCall) {
		this.methodsToCall = methodsToCall;
	}

}

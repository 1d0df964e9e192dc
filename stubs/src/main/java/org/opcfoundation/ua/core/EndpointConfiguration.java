/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * limits of an endpoint connection (operation timeout in ms).
 */

package org.opcfoundation.ua.core;

public class EndpointConfiguration {

	private Integer operationTimeout = 120000;

	public static EndpointConfiguration defaults() {
		return new EndpointConfiguration();
	}

	public Integer getOperationTimeout() {
		return operationTimeout;
	}

	public void setOperationTimeout(Integer operationTimeout) {
		this.operationTimeout = operationTimeout;
	}
}

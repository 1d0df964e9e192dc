/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a value with its status and timestamps.
 */

package org.opcfoundation.ua.builtintypes;

/**
 * Unlike the stack's DataValue, this one has no setters and no picosecond fields.
 */
public class DataValue {

	private final Variant value;
	private final StatusCode statusCode;
	private final DateTime sourceTimestamp;
	private final DateTime serverTimestamp;

	public DataValue(Variant value) {
		this(value, StatusCode.GOOD, null, null);
	}

	public DataValue(Variant value, StatusCode statusCode, DateTime sourceTimestamp, DateTime serverTimestamp) {
		this.value = value;
		this.statusCode = statusCode;
		this.sourceTimestamp = sourceTimestamp;
		this.serverTimestamp = serverTimestamp;
	}

	public Variant getValue() {
		return value;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public DateTime getSourceTimestamp() {
		return sourceTimestamp;
	}

	public DateTime getServerTimestamp() {
		return serverTimestamp;
	}

	@Override
	public String toString() {
		return "DataValue(value=" + value + ", status=" + statusCode + ", source=" + sourceTimestamp + ")";
	}
}

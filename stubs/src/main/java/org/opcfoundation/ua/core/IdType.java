/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * kind of node id value.
 */

package org.opcfoundation.ua.core;

public enum IdType {
	Numeric, String, Guid, Opaque
}

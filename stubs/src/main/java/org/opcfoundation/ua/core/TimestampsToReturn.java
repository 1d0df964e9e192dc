/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * timestamps a read returns.
 */

package org.opcfoundation.ua.core;

public enum TimestampsToReturn {
	Source, Server, Both, Neither
}

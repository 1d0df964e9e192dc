/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * namespace URIs.
 */

package org.opcfoundation.ua.common;

public final class NamespaceTable {

	public static final String OPCUA_NAMESPACE = "http://opcfoundation.org/UA/";

	/**
	 * No instances here, unlike the stack's NamespaceTable, which holds a list of URIs.
	 */
	private NamespaceTable() {
	}
}

/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * well-known node ids (taken from Milo's table).
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Holds only six node ids, mostly wrapped from Eclipse Milo's table, where the stack's class lists
 * every standard node.
 */
public final class Identifiers {

	public static final NodeId Server = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.Server);
	public static final NodeId BaseEventType = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.BaseEventType);
	public static final NodeId VariableNode = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.VariableNode);
	public static final NodeId VariableNode_Encoding_DefaultBinary = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.VariableNode_Encoding_DefaultBinary);
	public static final NodeId VariableNode_Encoding_DefaultXml = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.VariableNode_Encoding_DefaultXml);
	public static final NodeId VariableNode_Encoding_DefaultJson = new NodeId(0, 15070);

	private Identifiers() {
	}
}

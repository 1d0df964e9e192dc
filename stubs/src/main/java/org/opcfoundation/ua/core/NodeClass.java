/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * class of a node, with its mask value.
 */

package org.opcfoundation.ua.core;

public enum NodeClass {
	Unspecified(0), Object(1), Variable(2), Method(4), ObjectType(8), VariableType(16), ReferenceType(32), DataType(64), View(128);

	private final int value;

	NodeClass(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static NodeClass valueOf(int value) {
		for (NodeClass c : values()) {
			if (c.value == value) {
				return c;
			}
		}
		// Unknown values give Unspecified here, where the stack returns null.
		return Unspecified;
	}
}

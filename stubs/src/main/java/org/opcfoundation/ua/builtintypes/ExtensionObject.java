/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a structure carried inside a value; here it holds the decoded structure itself.
 */

package org.opcfoundation.ua.builtintypes;

import org.opcfoundation.ua.encoding.EncoderContext;

public class ExtensionObject {

	private final Object object;

	public ExtensionObject(Object object) {
		this.object = object;
	}

	/** the structure carried */
	public Object decode(EncoderContext context) {
		// The context is ignored here; the stack's ExtensionObject decodes its encoded body with
		// it.
		return object;
	}

	@Override
	public String toString() {
		return "ExtensionObject(" + object + ")";
	}
}

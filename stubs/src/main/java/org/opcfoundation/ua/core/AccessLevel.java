/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * access level bits of a variable (written as a Byte).
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedByte;

public final class AccessLevel {

	public static final UnsignedByte CurrentWrite = UnsignedByte.valueOf(2);

	private AccessLevel() {
	}
}

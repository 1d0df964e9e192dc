/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * attribute ids.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Defines only eight attribute ids, where the stack's own class has one for every attribute of the
 * standard.
 */
public final class Attributes {

	public static final UnsignedInteger BrowseName = UnsignedInteger.valueOf(3);
	public static final UnsignedInteger DisplayName = UnsignedInteger.valueOf(4);
	public static final UnsignedInteger EventNotifier = UnsignedInteger.valueOf(12);
	public static final UnsignedInteger Value = UnsignedInteger.valueOf(13);
	public static final UnsignedInteger DataType = UnsignedInteger.valueOf(14);
	public static final UnsignedInteger ArrayDimensions = UnsignedInteger.valueOf(16);
	public static final UnsignedInteger AccessLevel = UnsignedInteger.valueOf(17);
	public static final UnsignedInteger UserAccessLevel = UnsignedInteger.valueOf(18);

	private Attributes() {
	}
}

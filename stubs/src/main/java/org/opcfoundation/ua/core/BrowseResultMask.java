/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * the fields a Browse returns for each reference (ALL = every field).
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public final class BrowseResultMask {

	public static final UnsignedInteger ALL = UnsignedInteger.valueOf(63);

	private BrowseResultMask() {
	}
}

/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * direction of the references to browse.
 */

package org.opcfoundation.ua.core;

public enum BrowseDirection {
	Forward, Inverse, Both
}

/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * security of the messages of a channel.
 */

package org.opcfoundation.ua.core;

public enum MessageSecurityMode {
	Invalid, None, Sign, SignAndEncrypt
}

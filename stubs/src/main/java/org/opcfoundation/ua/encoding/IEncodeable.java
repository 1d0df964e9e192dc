/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a structure that can be encoded.
 */

package org.opcfoundation.ua.encoding;

public interface IEncodeable {
}

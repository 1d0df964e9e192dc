/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * writes the fields of a structure.
 */

package org.opcfoundation.ua.encoding;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public interface IEncoder {

	void putDateTime(String fieldName, DateTime value) throws EncodingException;

	void putUInt32(String fieldName, UnsignedInteger value) throws EncodingException;

	void putExtensionObjectArray(String fieldName, ExtensionObject[] value) throws EncodingException;
}

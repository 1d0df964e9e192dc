/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * reads the fields of a structure.
 */

package org.opcfoundation.ua.encoding;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

public interface IDecoder {

	DateTime getDateTime(String fieldName) throws DecodingException;

	UnsignedInteger getUInt32(String fieldName) throws DecodingException;

	ExtensionObject[] getExtensionObjectArray(String fieldName) throws DecodingException;
}

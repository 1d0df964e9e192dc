/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * serializer of one structure class, registered with its encoding ids (kept in the
 * EncodeableSerializer; the Milo-based sessions do not use it to decode).
 */

package org.opcfoundation.ua.encoding.utils;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.encoding.IDecoder;
import org.opcfoundation.ua.encoding.IEncodeable;
import org.opcfoundation.ua.encoding.IEncoder;

public abstract class AbstractSerializer {

	private final Class<? extends IEncodeable> clazz;
	private final ExpandedNodeId binaryId;
	private final ExpandedNodeId xmlId;
	private final ExpandedNodeId typeId;
	private final ExpandedNodeId jsonId;

	public AbstractSerializer(Class<? extends IEncodeable> clazz, ExpandedNodeId binaryId, ExpandedNodeId xmlId, ExpandedNodeId typeId, ExpandedNodeId jsonId) {
		this.clazz = clazz;
		this.binaryId = binaryId;
		this.xmlId = xmlId;
		this.typeId = typeId;
		this.jsonId = jsonId;
	}

	public abstract void calcEncodeable(IEncodeable object, IEncoder calculator) throws EncodingException;

	public abstract void putEncodeable(IEncodeable object, IEncoder encoder) throws EncodingException;

	public abstract IEncodeable getEncodeable(IDecoder decoder) throws DecodingException;

	/** the class serialized under the id (type or one of its encodings), else null */
	public Class<? extends IEncodeable> getClass(ExpandedNodeId id) {
		return id != null && (id.equals(binaryId) || id.equals(xmlId) || id.equals(typeId) || id.equals(jsonId)) ? clazz : null;
	}
}

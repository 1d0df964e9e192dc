/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * the context of the encoders: here only the registry of custom serializers.
 */

package org.opcfoundation.ua.encoding;

import org.opcfoundation.ua.core.EncodeableSerializer;

public class EncoderContext {

	private static final EncoderContext DEFAULT = new EncoderContext();

	private EncodeableSerializer encodeableSerializer = new EncodeableSerializer();

	public static EncoderContext getDefaultInstance() {
		return DEFAULT;
	}

	public EncodeableSerializer getEncodeableSerializer() {
		return encodeableSerializer;
	}

	public void setEncodeableSerializer(EncodeableSerializer encodeableSerializer) {
		this.encodeableSerializer = encodeableSerializer;
	}
}

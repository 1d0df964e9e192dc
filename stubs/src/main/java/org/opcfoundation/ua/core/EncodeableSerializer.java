/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * registry of the serializers of custom structures.
 */

package org.opcfoundation.ua.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opcfoundation.ua.encoding.utils.AbstractSerializer;

public class EncodeableSerializer {

	private final List<AbstractSerializer> serializers = new CopyOnWriteArrayList<>();

	public void addSerializer(AbstractSerializer serializer) {
		serializers.add(serializer);
	}

	public List<AbstractSerializer> getSerializers() {
		return serializers;
	}
}

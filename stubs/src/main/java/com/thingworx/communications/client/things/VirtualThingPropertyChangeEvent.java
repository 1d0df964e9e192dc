/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * a property change: which property and its new value.
 */

package com.thingworx.communications.client.things;

import com.thingworx.metadata.PropertyDefinition;
import com.thingworx.types.primitives.IPrimitiveType;

public class VirtualThingPropertyChangeEvent {

	private final PropertyDefinition propertyDefinition;
	private final IPrimitiveType primitiveValue;

	public VirtualThingPropertyChangeEvent(PropertyDefinition propertyDefinition, IPrimitiveType primitiveValue) {
		this.propertyDefinition = propertyDefinition;
		this.primitiveValue = primitiveValue;
	}

	public PropertyDefinition getPropertyDefinition() {
		return propertyDefinition;
	}

	public IPrimitiveType getPrimitiveValue() {
		return primitiveValue;
	}
}

/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * a Boolean value.
 */

package com.thingworx.types.primitives;

public class BooleanPrimitive implements IPrimitiveType {

	private final Boolean value;

	public BooleanPrimitive(Boolean value) {
		this.value = value;
	}

	@Override
	public Boolean getValue() {
		return value;
	}
}

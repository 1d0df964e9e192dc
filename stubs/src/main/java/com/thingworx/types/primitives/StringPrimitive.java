/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * a String value.
 */

package com.thingworx.types.primitives;

public class StringPrimitive implements IPrimitiveType {

	private final String value;

	public StringPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}
}

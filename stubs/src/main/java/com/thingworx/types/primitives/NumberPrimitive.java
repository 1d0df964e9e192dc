/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * a number value.
 */

package com.thingworx.types.primitives;

public class NumberPrimitive implements IPrimitiveType {

	private Double value;

	public void setValue(Double value) {
		this.value = value;
	}

	@Override
	public Double getValue() {
		return value;
	}
}

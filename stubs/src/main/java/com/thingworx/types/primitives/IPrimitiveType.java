/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * a typed value of a property.
 */

package com.thingworx.types.primitives;

public interface IPrimitiveType {

	Object getValue();

	default String getStringValue() {
		return getValue() != null ? getValue().toString() : null;
	}
}

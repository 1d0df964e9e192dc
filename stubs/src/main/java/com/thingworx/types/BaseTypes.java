/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * base types of the properties.
 */

package com.thingworx.types;

public enum BaseTypes {
	/**
	 * The SDK has more base types, such as INTEGER, DATETIME and INFOTABLE.
	 */
	NUMBER, BOOLEAN, STRING
}

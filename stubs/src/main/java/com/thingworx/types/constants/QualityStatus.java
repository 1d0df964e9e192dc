/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * quality of a value.
 */

package com.thingworx.types.constants;

public enum QualityStatus {
	/**
	 * The SDK also has UNKNOWN.
	 */
	GOOD, BAD
}

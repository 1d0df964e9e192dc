/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * when a property change is pushed.
 */

package com.thingworx.types.constants;

public enum DataChangeType {
	/**
	 * The SDK also has ALWAYS, NEVER, ON and OFF.
	 */
	VALUE
}

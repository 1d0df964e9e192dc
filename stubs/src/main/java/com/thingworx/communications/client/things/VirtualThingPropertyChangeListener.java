/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * told when the platform changes a property of a thing.
 */

package com.thingworx.communications.client.things;

public interface VirtualThingPropertyChangeListener {

	void propertyChangeEventReceived(VirtualThingPropertyChangeEvent event);
}

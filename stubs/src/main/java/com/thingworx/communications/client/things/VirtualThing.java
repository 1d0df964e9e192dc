/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * a thing of the edge with its properties; the values set are kept locally (no platform to send
 * them to).
 */

package com.thingworx.communications.client.things;

import com.thingworx.communications.client.ConnectedThingClient;
import com.thingworx.metadata.PropertyDefinition;
import com.thingworx.types.BaseTypes;
import com.thingworx.types.collections.AspectCollection;
import com.thingworx.types.primitives.structs.VTQ;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VirtualThing {

	private final String name;
	private final String description;
	private final ConnectedThingClient client;
	private final Map<String, PropertyDefinition> properties = new ConcurrentHashMap<>();
	private final Map<String, VTQ> values = new ConcurrentHashMap<>();
	private final List<VirtualThingPropertyChangeListener> listeners = new CopyOnWriteArrayList<>();

	public VirtualThing(String name, String description, ConnectedThingClient client) {
		this.name = name;
		this.description = description;
		this.client = client;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public ConnectedThingClient getClient() {
		return client;
	}

	public void defineProperty(String name, String description, BaseTypes baseType, AspectCollection aspects) {
		properties.put(name, new PropertyDefinition(name, description, baseType, aspects));
	}

	public void initialize() throws Exception {
		// properties are defined one by one: nothing else to set up
	}

	/** called at each scan to refresh the properties; subclasses put their values here */
	public void processScanRequest() throws Exception {
	}

	/**
	 * The boolean argument is ignored in this stub and the value is only stored, unlike the SDK,
	 * which also records the change for updateSubscribedProperties.
	 */
	public void setPropertyVTQ(String propertyName, VTQ value, boolean fireEvent) throws Exception {
		if (!properties.containsKey(propertyName)) {
			throw new Exception("Property " + propertyName + " is not defined on " + name);
		}
		values.put(propertyName, value);
	}

	public VTQ getPropertyVTQ(String propertyName) {
		return values.get(propertyName);
	}

	/** pushes the changed values to the platform: not connected, so they stay here */
	public void updateSubscribedProperties(int timeout) throws Exception {
		if (client == null || !client.isConnected()) {
			throw new Exception("Thing " + name + " is not connected");
		}
	}

	public void addPropertyChangeListener(VirtualThingPropertyChangeListener listener) {
		// In this stub listeners are only stored and never called; the SDK calls them when the
		// platform writes a property.
		listeners.add(listener);
	}
}

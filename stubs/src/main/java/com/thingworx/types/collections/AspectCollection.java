/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * the aspects (settings) of a property.
 */

package com.thingworx.types.collections;

import java.util.LinkedHashMap;
import java.util.Map;

public class AspectCollection {

	private final Map<String, Object> aspects = new LinkedHashMap<>();

	public void setStringAspect(String name, String value) {
		aspects.put(name, value);
	}

	public void setBooleanAspect(String name, boolean value) {
		aspects.put(name, value);
	}

	public Object get(String name) {
		return aspects.get(name);
	}
}

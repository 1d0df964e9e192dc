/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * a property of a thing: name, description and type.
 */

package com.thingworx.metadata;

import com.thingworx.types.BaseTypes;
import com.thingworx.types.collections.AspectCollection;

public class PropertyDefinition {

	private final String name;
	private final String description;
	private final BaseTypes baseType;
	private final AspectCollection aspects;

	public PropertyDefinition(String name, String description, BaseTypes baseType, AspectCollection aspects) {
		this.name = name;
		this.description = description;
		this.baseType = baseType;
		this.aspects = aspects;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public BaseTypes getBaseType() {
		return baseType;
	}

	public AspectCollection getAspects() {
		return aspects;
	}
}

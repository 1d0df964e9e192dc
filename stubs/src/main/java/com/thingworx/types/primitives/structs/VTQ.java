/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * value, time and quality of a property.
 */

package com.thingworx.types.primitives.structs;

import com.thingworx.types.constants.QualityStatus;
import com.thingworx.types.primitives.IPrimitiveType;

import org.joda.time.DateTime;

public class VTQ {

	private IPrimitiveType value;
	private DateTime time;
	private QualityStatus quality;

	public IPrimitiveType getValue() {
		return value;
	}

	public void setValue(IPrimitiveType value) {
		this.value = value;
	}

	public DateTime getTime() {
		return time;
	}

	public void setTime(DateTime time) {
		this.time = time;
	}

	public QualityStatus getQuality() {
		return quality;
	}

	public void setQuality(QualityStatus quality) {
		this.quality = quality;
	}
}

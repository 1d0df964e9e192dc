/*
 * Value object that identifies a variable by global id and event id, optionally with a numeric
 * level and a part program id and name. equals and hashCode both use all five fields, so two
 * instances built from the same inputs match as set members or map keys. Only globalId can change
 * after construction. Changing it while an instance sits in a hash-based collection leaves the
 * instance filed under its old hash.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.base;

public class SnapshotVariable {

	private String globalId;
	private final String partProgramGlobalId;
	private final String partProgram;
	private final Short eventId;
	private final Double eventNumericValue;

	/**
	 * The numeric level and both part program fields stay null.
	 */
	public SnapshotVariable(String globalId, short eventId) {
		this(globalId, eventId, null, null, null);
	}

	/**
	 * Arguments arrive in a different order from the fields: numLevel is stored as
	 * eventNumericValue, and eventId is boxed from the primitive short.
	 */
	public SnapshotVariable(String globalId, short eventId, Double numLevel,  String partProgramGlobalId, String partProgram) {
		this.globalId = globalId;
		this.partProgramGlobalId = partProgramGlobalId;
		this.partProgram = partProgram;
		this.eventId = eventId;
		this.eventNumericValue = numLevel;
	}

	public String getGlobalId() {
		return globalId;
	}

	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}

	public String getPartProgramGlobalId() {
		return partProgramGlobalId;
	}

	public String getPartProgramName() {
		return partProgram;
	}

	public Short getEventId() {
		return eventId;
	}

	public Double getEventNumericValue() {
		return eventNumericValue;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// eventId is unboxed here. Both constructors box a primitive short, so it is never null.
		result = prime * result + eventId;
		result = prime * result
				+ ((eventNumericValue == null) ? 0 : eventNumericValue.hashCode());
		result = prime * result
				+ ((globalId == null) ? 0 : globalId.hashCode());
		result = prime * result
				+ ((partProgram == null) ? 0 : partProgram.hashCode());
		result = prime
				* result
				+ ((partProgramGlobalId == null) ? 0 : partProgramGlobalId
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SnapshotVariable other = (SnapshotVariable) obj;
		// Comparing shortValue avoids Short identity: boxed values outside the small cached range
		// are distinct objects even when equal.
		if (eventId.shortValue() != other.eventId.shortValue())
			return false;
		// For each remaining field, two nulls count as equal, and null against non-null counts as
		// different.
		if (eventNumericValue == null) {
			if (other.eventNumericValue != null)
				return false;
		} else if (!eventNumericValue.equals(other.eventNumericValue))
			return false;
		if (globalId == null) {
			if (other.globalId != null)
				return false;
		} else if (!globalId.equals(other.globalId))
			return false;
		if (partProgram == null) {
			if (other.partProgram != null)
				return false;
		} else if (!partProgram.equals(other.partProgram))
			return false;
		if (partProgramGlobalId == null) {
			if (other.partProgramGlobalId != null)
				return false;
		} else if (!partProgramGlobalId.equals(other.partProgramGlobalId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "SnapshotVariable [globalId=" + globalId
				+ ", partProgramGlobalId=" + partProgramGlobalId
				+ ", partProgram=" + partProgram + ", eventId=" + eventId
				+ ", eventNumericValue=" + eventNumericValue + "]";
	}

}

/*
 * Set once by the constructor and never changed; with no getters the fields can only be read
 * reflectively, so renaming a field renames its stored key.
 */
package com.dranomex.weblogger.services.mongodb;

/**
 * One xvar event entry in the CONFIG_EVENTS document. Gson serializes these fields by reflection,
 * so the field names are the stored keys.
 */
public class Events {
	private String machineId;
	private int eventId;
	private String name;
	private String type;
	private String condition;
	/**
	 * Global ids of the variables snapshotted by the event, as written in the xvar.
	 */
	private String snapshotGlobalIds;

	/**
	 * Stores all values as given; the snapshot ids stay one string and are not split here.
	 */
	public Events(String machineId, int eventId, String name, String type, String condition, String snapshotGlobalIds) {
		this.machineId = machineId;
		this.eventId = eventId;
		this.name = name;
		this.type = type;
		this.condition = condition;
		this.snapshotGlobalIds = snapshotGlobalIds;
	}
}

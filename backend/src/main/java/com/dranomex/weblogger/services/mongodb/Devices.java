/*
 * Set once by the constructor and never changed; with no getters the fields can only be read
 * reflectively, so renaming a field renames its stored key.
 */
package com.dranomex.weblogger.services.mongodb;

/**
 * One xcfg device entry in the CONFIG_DEVICE document. Gson serializes these fields by reflection,
 * so the field names are the stored keys.
 */
public class Devices {
	private String machineId;
	private int deviceId;
	private String supplier;
	private String model;
	private String version;

	public Devices(String machineId, int deviceId, String supplier, String model, String version) {
		this.machineId = machineId;
		this.deviceId = deviceId;
		this.supplier = supplier;
		this.model = model;
		this.version = version;
	}
}

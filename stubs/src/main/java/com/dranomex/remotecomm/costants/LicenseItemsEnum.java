/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * licence items counted by the gateway.
 */

package com.dranomex.remotecomm.costants;

public enum LicenseItemsEnum {
	PRODUCT_CODE,
	EXPIRE_DATE,
	DEVICE_COUNT,
	VARIABLE_COUNT,
	ALARM_COUNT,
	COM_PORT_COUNT,
	LOG_DAYS_COUNT,
	IA_SYNOPTIC_COUNT,
	LOCKED_CATALOG_COUNT,
	MACHINE_PACK_COUNT,
	ENERGY_PACK_COUNT,
	NAVY_PACK_COUNT,
	IOTHUBS_COUNT,
	MQTT_BROKERS_COUNT,
	MONGODB_COUNT,
	HONO_COUNT,
	SQL_SERVICES_COUNT,
	REST_API_COUNT,
	DROPBOX_SERVICES_COUNT,
	ONEDRIVE_SERVICES_COUNT,
	WALLIX_COUNT
}

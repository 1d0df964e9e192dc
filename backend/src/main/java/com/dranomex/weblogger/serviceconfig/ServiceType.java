/*
 * Enumerates the service kinds that configuration constructors receive alongside a service id and
 * pass to their superclass.
 */
package com.dranomex.weblogger.serviceconfig;

public enum ServiceType {
	MQTT,
	OPC_UA,
	IOTHUB,
	SQL,
	FTP,
	DROPBOX,
	ONEDRIVE,
	MYSQL,
	AWS,
	BRIDGES,
	THINGWORX,
	RESTAPI,
	VODAFONE_INVENT,
	IOTCENTRAL,
	TEAMVIEWER,
	CUMULOCITY,
	ZENDESK,
	MONGODB,
	HONO,
	SPLUNK,
	URBANA_IOT;
}

/*
 * Carries producer, serial number, uuid, hardware model, name, local time and web application
 * version, each set once through the constructor and exposed through getters for JSON output
 * alongside whatever LinksData adds.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.sql.Timestamp;

@JsonPropertyOrder({ "producer", "sn", "uuid", "hwModel", "name", "localDate", "webAppVersion"})
public class SystemInfo extends LinksData {

	@JsonProperty("producer")
	private final String producer;
	
	@JsonProperty("sn")
	private final String sn;
	
	@JsonProperty("uuid")
	private final String uuid;
	
	@JsonProperty("hwModel")
	private final String hwModel;
	
	@JsonProperty("name")
	private final String name;
	
	// Holds whatever time the caller passed in, not the time of serialization.
	@JsonProperty("localDate")
	private final Timestamp localDate;
	
	@JsonProperty("webAppVersion")
	private final String webAppVersion;

	
	// Stores each argument as given, nulls included; the final fields make the object unchangeable
	// after this call.
	public SystemInfo(String producer, String sn, String uuid, String hwModel, String name, Timestamp localDate, String webAppVersion) {
		this.producer = producer;
		this.sn = sn;
		this.uuid = uuid;
		this.hwModel = hwModel;
		this.name = name;
		this.localDate = localDate;
		this.webAppVersion = webAppVersion;
	}

	public String getSn() {
		return sn;
	}

	public String getUuid() {
		return uuid;
	}

	public String getHwModel() {
		return hwModel;
	}

	public String getName() {
		return name;
	}

	public Timestamp getLocalDate() {
		return localDate;
	}

	public String getWebAppVersion() {
		return webAppVersion;
	}

	public String getProducer() {
		return producer;
	}
	
}

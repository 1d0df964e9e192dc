/*
 * Plain data holder for one uplink: every property is a private field with a getter and setter and
 * no logic. Each value is therefore exactly what the parser set, or null when the JSON lacks it.
 */
package com.dranomex.weblogger.protocol.lorawan.protocolcontroller;

import java.util.List;
import java.util.Map;

/**
 * Uplink JSON posted by the LoRaWAN network server to /v2/lorawan/sendjson, read with Gson. It is
 * kept per devEUI in LorawanUtility; the variables' Groovy scripts read its properties through the
 * "lorawanbean" binding (e.g. lorawanbean.data, the Base64 payload).
 */
public class LorawanBean {

	/**
	 * Field names must match the JSON keys, since Gson maps by field name when no annotation says
	 * otherwise; renaming a field stops that key from being read.
	 */
	private String applicationID;
	private String applicationName;
	private String deviceName;
	private String devEUI;
	/**
	 * Nested JSON is kept as untyped maps and lists. With Object as the value type, Gson gives
	 * numbers as Double, strings as String and nested objects as maps.
	 */
	private List<Map<String, Object>> rxInfo;
	private Map<String, Object> txInfo;
	private Boolean adr;
	private Integer dr;
	/**
	 * Boxed types keep a missing key as null instead of 0 or false.
	 */
	private Long fCnt;
	private Integer fPort;
	private String data;
	private Map<String, Object> object;
	private Map<String, String> tags;

	public String getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDevEUI() {
		return devEUI;
	}

	public void setDevEUI(String devEUI) {
		this.devEUI = devEUI;
	}

	public List<Map<String, Object>> getRxInfo() {
		return rxInfo;
	}

	public void setRxInfo(List<Map<String, Object>> rxInfo) {
		this.rxInfo = rxInfo;
	}

	public Map<String, Object> getTxInfo() {
		return txInfo;
	}

	public void setTxInfo(Map<String, Object> txInfo) {
		this.txInfo = txInfo;
	}

	public Boolean getAdr() {
		return adr;
	}

	public void setAdr(Boolean adr) {
		this.adr = adr;
	}

	public Integer getDr() {
		return dr;
	}

	public void setDr(Integer dr) {
		this.dr = dr;
	}

	/**
	 * Accessor names keep the field's lower-case first letter: getfCnt, not getFCnt.
	 */
	public Long getfCnt() {
		return fCnt;
	}

	public void setfCnt(Long fCnt) {
		this.fCnt = fCnt;
	}

	public Integer getfPort() {
		return fPort;
	}

	public void setfPort(Integer fPort) {
		this.fPort = fPort;
	}

	/**
	 * Payload, Base64 encoded.
	 */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Payload as decoded by the network server's codec, when one is set.
	 */
	public Map<String, Object> getObject() {
		return object;
	}

	public void setObject(Map<String, Object> object) {
		this.object = object;
	}

	public Map<String, String> getTags() {
		return tags;
	}

	public void setTags(Map<String, String> tags) {
		this.tags = tags;
	}

}

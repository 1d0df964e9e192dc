/*
 * Plain mutable holder with one getter and setter per field and no logic. Every setter stores its
 * value as given, with no checks and no tie to other fields, so callers must keep the fields
 * consistent. Text fields start null and flags start false.
 */
package com.dranomex.weblogger.web.client.api.lan;

/**
 * Configuration and state of a network adapter: read from the OS (NetInterfaceDataFactory) or from
 * the interfaces files (InterfacesFilesManager), edited by the LAN page and written back to the files.
 */
public class NetInterfaceData {

	private String name;
	private String description;
	/**
	 * Text for the state, kept apart from the active flag; nothing here keeps the two in step.
	 */
	private String stateLabel;
	/**
	 * Starts false, so a new instance reads as inactive until setActive(true).
	 */
	private boolean active;
	private String macAddress;
	private boolean dhcpEnabled;
	/**
	 * Address, netmask and gateway are kept as text; no format is checked.
	 */
	private String address;
	private String netmask;
	private String gateway;
	/**
	 * Two separate DNS slots; either may be null or empty.
	 */
	private String dns1;
	private String dns2;
	/**
	 * The two wireless flags are set independently, so client mode can be true while the adapter
	 * flag is false.
	 */
	private boolean wirelessAdapter;
	private boolean wirelessAdapterInClientMode;
	/**
	 * The Wi-Fi settings are plain strings and stay null unless a setter fills them.
	 */
	private String ssid;
	private String keyManagement;
	private String wifiPassword;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStateLabel() {
		return stateLabel;
	}

	public void setStateLabel(String stateLabel) {
		this.stateLabel = stateLabel;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public boolean isDhcpEnabled() {
		return dhcpEnabled;
	}

	public void setDhcpEnabled(boolean dhcpEnabled) {
		this.dhcpEnabled = dhcpEnabled;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getDns1() {
		return dns1;
	}

	public void setDns1(String dns1) {
		this.dns1 = dns1;
	}

	public String getDns2() {
		return dns2;
	}

	public void setDns2(String dns2) {
		this.dns2 = dns2;
	}

	public boolean isWirelessAdapter() {
		return wirelessAdapter;
	}

	public void setWirelessAdapter(boolean wirelessAdapter) {
		this.wirelessAdapter = wirelessAdapter;
	}

	public boolean isWirelessAdapterInClientMode() {
		return wirelessAdapterInClientMode;
	}

	public void setWirelessAdapterInClientMode(boolean wirelessAdapterInClientMode) {
		this.wirelessAdapterInClientMode = wirelessAdapterInClientMode;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getKeyManagement() {
		return keyManagement;
	}

	public void setKeyManagement(String keyManagement) {
		this.keyManagement = keyManagement;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}
}

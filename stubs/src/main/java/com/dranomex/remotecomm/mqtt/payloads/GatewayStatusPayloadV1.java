/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * status of a gateway: system, hardware, devices and licence items.
 */

package com.dranomex.remotecomm.mqtt.payloads;

import com.dranomex.remotecomm.common.entities.XcfgDeviceBean;
import com.dranomex.remotecomm.costants.LicenseItemsEnum;
import com.dranomex.remotecomm.mqtt.basemessages.IPayload;
import java.util.List;
import java.util.Map;

public class GatewayStatusPayloadV1 implements IPayload {

	private static final long serialVersionUID = 1L;

	private String localIpAddress;
	private String systemName;
	private String devSn;
	private String machineName;
	private String softwareVersion;
	private String licenseVersion;
	private Boolean licensed;
	private String operatingSystem;
	private Integer operatingSystemBits;
	private Integer activeProcesses;
	private Long systemBootTime;
	private Long systemUpTime;
	private String domainName;
	private String hostname;
	private String ipV4DefaultGateway;
	private String dnsServers;
	private String hardwareUUID;
	private String hardwareSerialNo;
	private String hardwareManufacturer;
	private String hardwareModel;
	private String cpuName;
	private Double cpuTemperature;
	private Long totalMemory;
	private Long availableMemory;
	private Long memoryUsedFromDranomex;
	private Long totalDiskSpace;
	private Long freeDiskSpace;
	private List<XcfgDeviceBean> devices;
	private Map<LicenseItemsEnum, Long> availableItems;
	private Map<LicenseItemsEnum, Long> inUseItems;

	public GatewayStatusPayloadV1() {
	}

	public String getLocalIpAddress() {
		return localIpAddress;
	}

	public void setLocalIpAddress(String localIpAddress) {
		this.localIpAddress = localIpAddress;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getDevSn() {
		return devSn;
	}

	public void setDevSn(String devSn) {
		this.devSn = devSn;
	}

	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getLicenseVersion() {
		return licenseVersion;
	}

	public void setLicenseVersion(String licenseVersion) {
		this.licenseVersion = licenseVersion;
	}

	public Boolean getLicensed() {
		return licensed;
	}

	public void setLicensed(Boolean licensed) {
		this.licensed = licensed;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public Integer getOperatingSystemBits() {
		return operatingSystemBits;
	}

	public void setOperatingSystemBits(Integer operatingSystemBits) {
		this.operatingSystemBits = operatingSystemBits;
	}

	public Integer getActiveProcesses() {
		return activeProcesses;
	}

	public void setActiveProcesses(Integer activeProcesses) {
		this.activeProcesses = activeProcesses;
	}

	public Long getSystemBootTime() {
		return systemBootTime;
	}

	public void setSystemBootTime(Long systemBootTime) {
		this.systemBootTime = systemBootTime;
	}

	public Long getSystemUpTime() {
		return systemUpTime;
	}

	public void setSystemUpTime(Long systemUpTime) {
		this.systemUpTime = systemUpTime;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getIpV4DefaultGateway() {
		return ipV4DefaultGateway;
	}

	public void setIpV4DefaultGateway(String ipV4DefaultGateway) {
		this.ipV4DefaultGateway = ipV4DefaultGateway;
	}

	public String getDnsServers() {
		return dnsServers;
	}

	public void setDnsServers(String dnsServers) {
		this.dnsServers = dnsServers;
	}

	public String getHardwareUUID() {
		return hardwareUUID;
	}

	public void setHardwareUUID(String hardwareUUID) {
		this.hardwareUUID = hardwareUUID;
	}

	public String getHardwareSerialNo() {
		return hardwareSerialNo;
	}

	public void setHardwareSerialNo(String hardwareSerialNo) {
		this.hardwareSerialNo = hardwareSerialNo;
	}

	public String getHardwareManufacturer() {
		return hardwareManufacturer;
	}

	public void setHardwareManufacturer(String hardwareManufacturer) {
		this.hardwareManufacturer = hardwareManufacturer;
	}

	public String getHardwareModel() {
		return hardwareModel;
	}

	public void setHardwareModel(String hardwareModel) {
		this.hardwareModel = hardwareModel;
	}

	public String getCpuName() {
		return cpuName;
	}

	public void setCpuName(String cpuName) {
		this.cpuName = cpuName;
	}

	public Double getCpuTemperature() {
		return cpuTemperature;
	}

	public void setCpuTemperature(Double cpuTemperature) {
		this.cpuTemperature = cpuTemperature;
	}

	public Long getTotalMemory() {
		return totalMemory;
	}

	public void setTotalMemory(Long totalMemory) {
		this.totalMemory = totalMemory;
	}

	public Long getAvailableMemory() {
		return availableMemory;
	}

	public void setAvailableMemory(Long availableMemory) {
		this.availableMemory = availableMemory;
	}

	public Long getMemoryUsedFromDranomex() {
		return memoryUsedFromDranomex;
	}

	public void setMemoryUsedFromDranomex(Long memoryUsedFromDranomex) {
		this.memoryUsedFromDranomex = memoryUsedFromDranomex;
	}

	public Long getTotalDiskSpace() {
		return totalDiskSpace;
	}

	public void setTotalDiskSpace(Long totalDiskSpace) {
		this.totalDiskSpace = totalDiskSpace;
	}

	public Long getFreeDiskSpace() {
		return freeDiskSpace;
	}

	public void setFreeDiskSpace(Long freeDiskSpace) {
		this.freeDiskSpace = freeDiskSpace;
	}

	public List<XcfgDeviceBean> getDevices() {
		return devices;
	}

	public void setDevices(List<XcfgDeviceBean> devices) {
		this.devices = devices;
	}

	public Map<LicenseItemsEnum, Long> getAvailableItems() {
		return availableItems;
	}

	public void setAvailableItems(Map<LicenseItemsEnum, Long> availableItems) {
		this.availableItems = availableItems;
	}

	public Map<LicenseItemsEnum, Long> getInUseItems() {
		return inUseItems;
	}

	public void setInUseItems(Map<LicenseItemsEnum, Long> inUseItems) {
		this.inUseItems = inUseItems;
	}

}

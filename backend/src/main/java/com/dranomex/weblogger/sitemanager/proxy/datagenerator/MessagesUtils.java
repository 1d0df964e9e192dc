/*
 * Builds the gateway status payload: local IPv4 addresses, license flags, operating system and
 * hardware facts from the OSHI library, disk space of the first file-system root, the configured
 * devices with readable port labels, and two maps of license items. One map holds the limits the
 * license allows, and the other holds what is now in use. Both maps are read from the license file
 * at the path LicenseManager gives, and both come back empty if parsing yields null or throws.
 * getLocalGatewayInfos always returns a payload; a failure part-way is logged and leaves the
 * fields set so far.
 */
package com.dranomex.weblogger.sitemanager.proxy.datagenerator;

import com.dranomex.remotecomm.common.entities.XcfgDeviceBean;
import com.dranomex.remotecomm.costants.LicenseItemsEnum;
import com.dranomex.remotecomm.mqtt.payloads.GatewayStatusPayloadV1;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.lv.validator.MaxAlarmsValidator;
import com.dranomex.weblogger.lv.validator.MaxComPortsValidator;
import com.dranomex.weblogger.lv.validator.MaxDevicesValidator;
import com.dranomex.weblogger.lv.validator.MaxDropboxValidator;
import com.dranomex.weblogger.lv.validator.MaxHonoValidator;
import com.dranomex.weblogger.lv.validator.MaxIotHubValidator;
import com.dranomex.weblogger.lv.validator.MaxMongodbServicesValidator;
import com.dranomex.weblogger.lv.validator.MaxMqttBrokersValidator;
import com.dranomex.weblogger.lv.validator.MaxOnedriveValidator;
import com.dranomex.weblogger.lv.validator.MaxSqlServicesValidator;
import com.dranomex.weblogger.lv.validator.MaxVariablesValidator;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xcfg.Simulation;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;

public class MessagesUtils {
	protected static final Logger logger = LoggerFactory.getLogger(MessagesUtils.class);
	
	/**
	 * Turns a serial device path into a display label: "/dev/COM3" gives "COM3", two fixed paths
	 * map to fixed labels, and any other path is returned unchanged. Null or empty input gives "".
	 */
	public static String getPortLabel(final String name) {
		if(name == null || name.isEmpty()) {
			return "";
		}
		if(name.startsWith("/dev/COM")) {
			return "COM" + name.substring("/dev/COM".length());
		}
		if(name.equals("/dev/ttymxc2")) {
			return "COM1";
		}
		if(name.equals("/dev/ttymxc3")) {
			return "IoT SCADA";
		}
		return name;
	}
	
	/**
	 * A null port means the device is not linked. A serial port is labelled by its path through
	 * the String overload, and an MQTT port by broker name, e.g. "MQTT-" plus the broker name. Any
	 * other Port subclass throws.
	 */
	public static String getPortLabel(final Port port) {
		if(port == null) {
			return "Unlinked";
		}
		if(port instanceof SerialPort) {
			return getPortLabel(((SerialPort)port).getPortName());
		}
		if(port instanceof EthernetPort) {
			return "Ethernet";
		}
		if(port instanceof Loopback) {
			return "Loopback";
		}
		if( port instanceof Simulation) {
			return "Simulation";
		}
		if( port instanceof MqttPort) {
			MqttPort p = (MqttPort) port;
			return "MQTT-" + p.getBrokerName();
		}
		throw new RuntimeException("Porta " + port.getClass().getName() + " sconosciuta");
	}
	
	public static GatewayStatusPayloadV1 getLocalGatewayInfos() {
		final GatewayStatusPayloadV1 gw = new GatewayStatusPayloadV1();
		
		try {
			// Interface enumeration has its own catch so that a network failure falls back to a
			// loopback address instead of skipping the rest of the payload.
			try {
				final List<String> addrList = new ArrayList<>();
				Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
				while (eni.hasMoreElements()) {
					final NetworkInterface ifc = eni.nextElement();
					if (ifc.isUp()) {
						Enumeration<InetAddress> ena = ifc.getInetAddresses();
						while(ena.hasMoreElements()) {
							InetAddress add = ena.nextElement();
							if(add instanceof Inet4Address) {
								addrList.add(add.getHostAddress());
							}
						}
					}	
				}
				// Only IPv4 addresses of interfaces that are up are kept, joined with commas. If
				// no such address exists the field becomes an empty string.
				gw.setLocalIpAddress(String.join(",", addrList));
			} catch (Exception e) {
				gw.setLocalIpAddress("127.0.0.1");
			}
			
			gw.setSystemName(SystemUtils.getSystemName());
			
			gw.setDevSn(LicenseManager.getHardwareID());
			gw.setMachineName(PlantNameUtil.getPlantName());
			
			gw.setSoftwareVersion(SystemUtils.getAppVersion());
			gw.setLicenseVersion("");
			
			gw.setLicensed(LicenseManager.isValidLicensed());
			
			final SystemInfo si = new SystemInfo();
			if(si.getOperatingSystem() != null) {
				gw.setOperatingSystem(si.getOperatingSystem().toString());
				gw.setOperatingSystemBits(si.getOperatingSystem().getBitness());
				gw.setActiveProcesses(si.getOperatingSystem().getProcessCount());
				// OSHI reports boot time in seconds since the epoch, so multiplying by 1000 gives
				// milliseconds.
				gw.setSystemBootTime(si.getOperatingSystem().getSystemBootTime() * 1000);
				gw.setSystemUpTime(si.getOperatingSystem().getSystemUptime());

				if( si.getOperatingSystem().getNetworkParams() != null) {
					gw.setDomainName(si.getOperatingSystem().getNetworkParams().getDomainName());
					gw.setHostname(si.getOperatingSystem().getNetworkParams().getHostName());
					gw.setIpV4DefaultGateway(si.getOperatingSystem().getNetworkParams().getIpv4DefaultGateway());
					// DNS servers are joined with semicolons, unlike the comma-separated local
					// addresses.
					gw.setDnsServers(String.join(";", si.getOperatingSystem().getNetworkParams().getDnsServers()));
				}
			}
			
			if(si.getHardware() != null) {
				if(si.getHardware().getComputerSystem() != null) {
					gw.setHardwareUUID(si.getHardware().getComputerSystem().getHardwareUUID());
					gw.setHardwareSerialNo(si.getHardware().getComputerSystem().getSerialNumber());
					gw.setHardwareManufacturer(si.getHardware().getComputerSystem().getManufacturer());
					gw.setHardwareModel(si.getHardware().getComputerSystem().getModel());
				}
				
				try {
					// failures reading the processor name are ignored
					if(si.getHardware().getProcessor() != null && si.getHardware().getProcessor().getProcessorIdentifier() != null) {
						gw.setCpuName(si.getHardware().getProcessor().getProcessorIdentifier().getName());
					}
				} catch(Exception e) {
					//Nothing
				}

				if(si.getHardware().getSensors() != null) {
					gw.setCpuTemperature(si.getHardware().getSensors().getCpuTemperature());
				}
				
				if(si.getHardware().getMemory() != null) {
					gw.setTotalMemory(si.getHardware().getMemory().getTotal());
					gw.setAvailableMemory(si.getHardware().getMemory().getAvailable()); 
				}
			}
			
			// Runtime.totalMemory is the heap the JVM currently holds from the system, not the
			// part of it in use.
			gw.setMemoryUsedFromDranomex(Runtime.getRuntime().totalMemory());

			File[] roots = File.listRoots();
			if(roots.length > 0) {
				// Byte counts are divided by 1,048,576 to give MiB, so 2,147,483,648 bytes is
				// reported as 2048. Only the first root from File.listRoots is measured.
				gw.setTotalDiskSpace(roots[0].getTotalSpace() / (1024 * 1024));
				gw.setFreeDiskSpace(roots[0].getFreeSpace() / (1024 * 1024));
			}

			for(Device dev : WebLoggerRegistry.get(XcfgService.class).getDevices()) {
				// The device list is created on the first device if still null, so with no devices
				// configured the field keeps whatever value the payload started with.
				if(gw.getDevices() == null) {
					gw.setDevices(new ArrayList<>());
				}
				XcfgDeviceBean bean = new XcfgDeviceBean();
				bean.setDeviceId(dev.getDeviceId());
				bean.setDeviceName(dev.getDescription());
				bean.setModel(dev.getModel());
				bean.setSupplier(dev.getSupplier());
				bean.setVersion(dev.getVersion());
				bean.setProtocol(dev.getProtocol());
				
				// A port label is looked up only for devices that have a port id. Here linked
				// means a non-null port id, and an unknown port subclass throws into the outer
				// catch, which also skips both license maps.
				if(dev.getPortId() != null) {
					bean.setUsedPort(getPortLabel(WebLoggerRegistry.get(XcfgService.class).getPort(dev.getPortId())));
				}
				bean.setLinked(dev.getPortId() != null);
				bean.setOnline(WebLoggerRegistry.get(DeviceStatus.class).isOnline(dev.getDeviceId()));
				
				gw.getDevices().add(bean);
			}
			
			// Limits and current usage are sent as two maps keyed by the same LicenseItemsEnum
			// values, so the receiver can compare them entry by entry.
			gw.setAvailableItems(fetchMaxAvailableItemsMap());
			gw.setInUseItems(fetchUsedLicenseItemsMap());
			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		return gw;
	}
	
	
	
	/**
	 * Any exception ends filling at that point and returns the entries put so far, with no
	 * logging. If the license parses to null the map is empty.
	 */
	private static Map<LicenseItemsEnum, Long> fetchUsedLicenseItemsMap() {
		Map<LicenseItemsEnum, Long> items = new HashMap<LicenseItemsEnum, Long>();
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		
		try {
			LicenseInfo info = LicenseManager.parseLicense(LicenseManager.getLicensePath());
			
			if(info != null) {
				// The synoptic count in use is taken straight from the license, so it always
				// equals the limit in fetchMaxAvailableItemsMap.
				items.put(LicenseItemsEnum.IA_SYNOPTIC_COUNT, (long) info.getSynopticCount().intValue());
				items.put(LicenseItemsEnum.DEVICE_COUNT, (long) MaxDevicesValidator.calculateTotalConnectedDevices(xcfgService));
				items.put(LicenseItemsEnum.VARIABLE_COUNT, (long) MaxVariablesValidator.getTotalReadVariables(xcfgService, xvarService));
				
				items.put(LicenseItemsEnum.COM_PORT_COUNT, (long) MaxComPortsValidator.getTotalConfiguredPorts(xcfgService));
				items.put(LicenseItemsEnum.ALARM_COUNT, (long) MaxAlarmsValidator.getTotalEnabledAlarms(xcfgService, xvarService, xvvarService));	
				// A missing log-days value defaults to 60, the same default the limits map uses.
				items.put(LicenseItemsEnum.LOG_DAYS_COUNT, LicenseManager.parseLicense(LicenseManager.getLicensePath()).getLogDaysCount() != null ? (long) LicenseManager.parseLicense(LicenseManager.getLicensePath()).getLogDaysCount().intValue() : Long.valueOf(60));
				items.put(LicenseItemsEnum.EXPIRE_DATE, info.getExpirationDate() != null ?  info.getExpirationDate().getTime()  : null);
				// Feature packs are sent as 1 when enabled and 0 when not, in both maps.
				items.put(LicenseItemsEnum.LOCKED_CATALOG_COUNT, info.isLockedCatalog() ? 1L : 0L);
				items.put(LicenseItemsEnum.ENERGY_PACK_COUNT, info.isEnergyPack() ? 1L : 0L);
				items.put(LicenseItemsEnum.MACHINE_PACK_COUNT, info.isMachinePack() ? 1L : 0L);
				items.put(LicenseItemsEnum.NAVY_PACK_COUNT, info.isNavyPack() ? 1L : 0L);
				items.put(LicenseItemsEnum.WALLIX_COUNT, info.isWall4IoT() ? 1L : 0L);
				items.put(LicenseItemsEnum.REST_API_COUNT, info.isRestAPI() ? 1L : 0L);
				
				items.put(LicenseItemsEnum.SQL_SERVICES_COUNT, (long) MaxSqlServicesValidator.getActiveServices());
				items.put(LicenseItemsEnum.MQTT_BROKERS_COUNT, (long) MaxMqttBrokersValidator.getActiveServices());
				items.put(LicenseItemsEnum.HONO_COUNT, (long) MaxHonoValidator.getActiveServices());
				items.put(LicenseItemsEnum.MONGODB_COUNT, (long) MaxMongodbServicesValidator.getActiveServices());
				items.put(LicenseItemsEnum.IOTHUBS_COUNT, (long) MaxIotHubValidator.getActiveServices());
				// Dropbox and OneDrive usage is counted only when the license defines a limit for
				// that service; otherwise usage is reported as 0.
				items.put(LicenseItemsEnum.DROPBOX_SERVICES_COUNT, (info.getDropboxServicesCount() != null) ? (long) MaxDropboxValidator.getActiveServices() : 0L);
				items.put(LicenseItemsEnum.ONEDRIVE_SERVICES_COUNT, (info.getOnedriveServicesCount() != null) ? (long) MaxOnedriveValidator.getActiveServices() : 0L);
			}
		} catch (Exception e) {
		}
		
		return items;
	}
	
	/**
	 * Like the usage map, this map is left empty or partly filled if parsing fails or a required
	 * count is null. Synoptic, device and variable counts are unboxed without a null check, so a
	 * missing value throws and stops filling at that entry.
	 */
	private static Map<LicenseItemsEnum, Long> fetchMaxAvailableItemsMap() {
		Map<LicenseItemsEnum, Long> items = new HashMap<LicenseItemsEnum, Long>();
		
		try {
			LicenseInfo info = LicenseManager.parseLicense(LicenseManager.getLicensePath());
			
			if(info != null) {
				items.put(LicenseItemsEnum.IA_SYNOPTIC_COUNT, (long) info.getSynopticCount().intValue());
				items.put(LicenseItemsEnum.DEVICE_COUNT, (long) info.getDeviceCount().intValue());
				items.put(LicenseItemsEnum.VARIABLE_COUNT, (long) info.getVariableCount().intValue());
				
				// Missing COM-port and alarm limits are sent as Long.MAX_VALUE. Missing service
				// limits in the block below are sent as 0.
				items.put(LicenseItemsEnum.COM_PORT_COUNT, info.getComPortCount() != null ? (long) info.getComPortCount().intValue() : Long.MAX_VALUE);
				items.put(LicenseItemsEnum.ALARM_COUNT, info.getAlarmCount() != null ? (long) info.getAlarmCount().intValue() : Long.MAX_VALUE);		
				items.put(LicenseItemsEnum.LOG_DAYS_COUNT, info.getLogDaysCount() != null ? (long) info.getLogDaysCount().intValue() : Long.valueOf(60));
				// The expiry date is sent as epoch milliseconds, or as a null value under the key
				// when the license has none.
				items.put(LicenseItemsEnum.EXPIRE_DATE,  info.getExpirationDate() != null ? info.getExpirationDate().getTime() : null);
				items.put(LicenseItemsEnum.LOCKED_CATALOG_COUNT, info.isLockedCatalog() ? 1L : 0L);
				items.put(LicenseItemsEnum.ENERGY_PACK_COUNT, info.isEnergyPack() ? 1L : 0L);
				items.put(LicenseItemsEnum.MACHINE_PACK_COUNT, info.isMachinePack() ? 1L : 0L);
				items.put(LicenseItemsEnum.NAVY_PACK_COUNT, info.isNavyPack() ? 1L : 0L);
				items.put(LicenseItemsEnum.WALLIX_COUNT, info.isWall4IoT() ? 1L : 0L);
				items.put(LicenseItemsEnum.REST_API_COUNT, info.isRestAPI() ? 1L : 0L);
				
				
				items.put(LicenseItemsEnum.SQL_SERVICES_COUNT, (info.getSqlServicesCount() != null) ? (long) info.getSqlServicesCount().intValue() : 0L);
				items.put(LicenseItemsEnum.MQTT_BROKERS_COUNT, (info.getMqttBrokersCount() != null) ? (long) info.getMqttBrokersCount().intValue() : 0L);
				items.put(LicenseItemsEnum.MONGODB_COUNT, (info.getMongodbServicesCount() != null) ? (long) info.getMongodbServicesCount().intValue() : 0L);
				items.put(LicenseItemsEnum.HONO_COUNT, (info.getHonoServicesCount() != null) ? (long) info.getHonoServicesCount().intValue() : 0L);
				items.put(LicenseItemsEnum.IOTHUBS_COUNT, (info.getIothubsCount() != null) ? (long) info.getIothubsCount().intValue() : 0L);
				items.put(LicenseItemsEnum.DROPBOX_SERVICES_COUNT, (info.getDropboxServicesCount() != null) ? (long) info.getDropboxServicesCount().intValue() : 0L);
				items.put(LicenseItemsEnum.ONEDRIVE_SERVICES_COUNT, (info.getOnedriveServicesCount() != null) ? (long) info.getOnedriveServicesCount().intValue() : 0L);
			}
		} catch (Exception e) {
		}
		
		return items;
	}
}

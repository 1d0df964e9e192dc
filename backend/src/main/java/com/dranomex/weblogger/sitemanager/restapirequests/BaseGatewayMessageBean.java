/*
 * Builds a snapshot of the gateway host when it is constructed. The snapshot holds the host's IPv4
 * addresses, its identity and licence state from the application's own utilities, and
 * operating-system, hardware, memory and disk figures read through OSHI and the JVM. It also holds
 * a summary of every configured device with its port label and online state. All of this is
 * collected in the constructor, so each subclass instance carries the values as of its creation,
 * and the getters and setters then expose or replace them field by field. The two static
 * getPortLabel overloads give each device its port label, and the Port overload passes serial
 * ports on to the String one.
 */
package com.dranomex.weblogger.sitemanager.restapirequests;

import com.dranomex.remotecomm.common.entities.XcfgDeviceBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.LicenseManager;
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

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import oshi.SystemInfo;

public abstract class BaseGatewayMessageBean {
    private String localIpAddress;
    private String systemName;
    private String devSn;
    private String machineName;
    private String softwareVersion;
    private String licenseVersion;
    private boolean licensed;
    private String operatingSystem;
    private int operatingSystemBits;
    private int activeProcesses;
    /**
     * Milliseconds since the epoch, converted from the seconds OSHI reports.
     */
    private Long systemBootTime;
    /**
     * Uptime as OSHI reports it, in seconds.
     */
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
    /**
     * Stays 0.0 when OSHI exposes no sensors.
     */
    private double cpuTemperature;
    private Long totalMemory;
    private Long availableMemory;
    private Long memoryUsedFromDranomex;
    private Long totalDiskSpace;
    private Long freeDiskSpace;
    /**
     * Null, not empty, when the configuration holds no devices, because the list is created only
     * on the first device.
     */
    private List<XcfgDeviceBean> devices;

    /**
     * Collects the fields in the order below, then reads XcfgService and DeviceStatus from
     * WebLoggerRegistry for the device list; a RuntimeException from getPortLabel for an
     * unrecognised port type leaves the constructor, so no instance is created in that case.
     */
    public BaseGatewayMessageBean() {
        // Any failure while walking the interfaces, such as a SocketException, drops the partial
        // list and reports the loopback address instead.
        try {
            List<String> addrList = new ArrayList<>();
            Enumeration<?> eni = NetworkInterface.getNetworkInterfaces();
            while(eni.hasMoreElements()) {
                NetworkInterface ifc= (NetworkInterface) eni.nextElement();
                if(ifc.isUp()){
                    Enumeration<?> ena = ifc.getInetAddresses();
                    while(ena.hasMoreElements()){
                        InetAddress add= (InetAddress) ena.nextElement();
                        if (add instanceof Inet4Address){
                            addrList.add(add.getHostAddress());
                        }
                    }
                }
            }
            localIpAddress = String.join(",", addrList);
        }
        catch (Exception ex) {
            localIpAddress = "127.0.0.1";
        }
        systemName = SystemUtils.getSystemName();
        devSn = LicenseManager.getHardwareID();
        machineName = PlantNameUtil.getPlantName();
        softwareVersion = SystemUtils.getAppVersion();
        licenseVersion = retrieveLicenseVersion();
        licensed = LicenseManager.isValidLicensed();
        // Each OSHI level is null-checked before use, so a missing part leaves its fields null, or
        // 0 for the int and double fields.
        SystemInfo si = new SystemInfo();
        if (si.getOperatingSystem() != null) {
            operatingSystem = si.getOperatingSystem().toString();
            operatingSystemBits = si.getOperatingSystem().getBitness();
            activeProcesses = si.getOperatingSystem().getProcessCount();
            // OSHI gives seconds here, and multiplying by 1000 yields milliseconds, e.g. 1,500 s
            // becomes 1,500,000 ms.
            systemBootTime = si.getOperatingSystem().getSystemBootTime() * 1000;
            systemUpTime = si.getOperatingSystem().getSystemUptime();
            if (si.getOperatingSystem().getNetworkParams() != null) {
                domainName = si.getOperatingSystem().getNetworkParams().getDomainName();
                hostname = si.getOperatingSystem().getNetworkParams().getHostName();
                ipV4DefaultGateway = si.getOperatingSystem().getNetworkParams().getIpv4DefaultGateway();
                dnsServers = String.join(";", si.getOperatingSystem().getNetworkParams().getDnsServers());
            }
        }
        if (si.getHardware() != null) {
            if (si.getHardware().getComputerSystem() != null) {
                hardwareUUID = si.getHardware().getComputerSystem().getHardwareUUID();
                hardwareSerialNo = si.getHardware().getComputerSystem().getSerialNumber();
                hardwareManufacturer = si.getHardware().getComputerSystem().getManufacturer();
                hardwareModel = si.getHardware().getComputerSystem().getModel();
            }
            if (si.getHardware().getProcessor() != null) {
                if (si.getHardware().getProcessor().getProcessorIdentifier() != null) {
                    cpuName = si.getHardware().getProcessor().getProcessorIdentifier().getName();
                }
            }
            if (si.getHardware().getSensors() != null) {
                cpuTemperature = si.getHardware().getSensors().getCpuTemperature();
            }
            if (si.getHardware().getMemory() != null) {
                totalMemory = si.getHardware().getMemory().getTotal();
                availableMemory = si.getHardware().getMemory().getAvailable();
            }
        }
        // Runtime.totalMemory is the heap currently reserved by this JVM, in bytes.
        memoryUsedFromDranomex = Runtime.getRuntime().totalMemory();
        // Only the first root returned is measured, and with no roots both disk fields stay null.
        File[] roots = File.listRoots();
        if (roots.length > 0) {
            // disk space in MB
            totalDiskSpace = roots[0].getTotalSpace() / (1024*1024);
            // Integer division by 1,048,576 truncates to whole megabytes, e.g. 2,147,483,648 bytes
            // give 2048 and 1,500,000 bytes give 1.
            freeDiskSpace = roots[0].getFreeSpace() / (1024*1024);
        }
        // One XcfgDeviceBean per configured Device, in the order XcfgService returns them.
        for (Device dev: WebLoggerRegistry.get(XcfgService.class).getDevices()) {
            if (devices == null) {
                devices = new ArrayList<>();
            }
            XcfgDeviceBean bean = new XcfgDeviceBean();
            bean.setDeviceId(dev.getDeviceId());
            bean.setDeviceName(dev.getDescription());
            bean.setModel(dev.getModel());
            bean.setSupplier(dev.getSupplier());
            bean.setVersion(dev.getVersion());
            bean.setProtocol(dev.getProtocol());
            // A device without a port id gets no usedPort and is marked unlinked. Otherwise its
            // port is looked up by the id's int value and labelled, and if getPort returns null
            // the label is "Unlinked".
            if (dev.getPortId() != null) {
                bean.setUsedPort(getPortLabel(WebLoggerRegistry.get(XcfgService.class).getPort(dev.getPortId().intValue())));

            }
            bean.setLinked(dev.getPortId() != null);
            // Online state is read from DeviceStatus by device id at this moment and is not
            // refreshed afterwards.
            bean.setOnline(WebLoggerRegistry.get(DeviceStatus.class).isOnline(dev.getDeviceId()));
            devices.add(bean);
        }
    }

    /**
     * Maps a serial device path to its display label. Null or empty gives "", and "/dev/COM3"
     * gives "COM3" by keeping what follows the prefix. "/dev/ttymxc2" gives "COM1", "/dev/ttymxc3"
     * gives "IoT SCADA", and any other path is returned unchanged.
     */
    public static String getPortLabel(final String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        else if (name.startsWith("/dev/COM")) {
            return "COM" + name.substring("/dev/COM".length());
        }
        else if (name.equals("/dev/ttymxc2")) {
            return "COM1";
        }
        else if (name.equals("/dev/ttymxc3")) {
            return "IoT SCADA";
        }
        else {
            return name;
        }
    }

    /**
     * Labels a port by its runtime type. Null gives "Unlinked", serial ports go through the path
     * mapping above, and Ethernet, Loopback and Simulation get fixed words. An MqttPort with
     * broker name "plant" gives "MQTT-plant", and any other Port subclass throws a
     * RuntimeException naming that class.
     */
    public static String getPortLabel(final Port port) {
        if (port == null) {
            return "Unlinked";
        }
        if (port instanceof SerialPort) {
            return getPortLabel(((SerialPort)port).getPortName());
        }
        else if (port instanceof EthernetPort) {
            return "Ethernet";
        }
        else if (port instanceof Loopback) {
            return "Loopback";
        }
        else if(port instanceof Simulation) {
            return "Simulation";
        }
        else if(port instanceof MqttPort) {
            MqttPort mqttPort = (MqttPort)port;
            return "MQTT-" + mqttPort.getBrokerName();
        }
        else {
            throw new RuntimeException("Porta " + port.getClass().getName() + " sconosciuta");
        }
    }

    private String retrieveLicenseVersion() {
        return null;
    }

    /**
     * Each field has a plain getter and setter, so any collected value can be replaced after
     * construction.
     */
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

    public boolean isLicensed() {
        return licensed;
    }

    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public int getOperatingSystemBits() {
        return operatingSystemBits;
    }

    public void setOperatingSystemBits(int operatingSystemBits) {
        this.operatingSystemBits = operatingSystemBits;
    }

    public int getActiveProcesses() {
        return activeProcesses;
    }

    public void setActiveProcesses(int activeProcesses) {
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

    public double getCpuTemperature() {
        return cpuTemperature;
    }

    public void setCpuTemperature(double cpuTemperature) {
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
}

/*
 * Exposes the xcfg ports, devices and modem by passing most calls to an XcfgDAO. It answers
 * catalog questions by turning a device into an XmodKey and asking the XmodService. The derived
 * queries (serial port names, port ids, devices on a port, minimum poll delay, highest port id)
 * re-read the DAO's current lists on each call, so they reflect changes made through this service.
 * Those changes reach storage through persist.
 */
package com.dranomex.weblogger.xml.xcfg;

import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Modem;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.ImmutableList;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XcfgService {

	private final Logger logger = LoggerFactory.getLogger(XcfgService.class);

	private final XmodService xmodService;
	private final XcfgDAO xcfgDAO;

	public XcfgService(XmodService xmodService, XcfgDAO xcfgDAO) {
		super();
		this.xmodService = xmodService;
		this.xcfgDAO = xcfgDAO;
	}

	public Set<String> getSerialPortNames() {

		logger.debug("Recupero i nomi di tutte le porte seriali");

		// A LinkedHashSet keeps the DAO's port order and drops repeated names, so two serial ports
		// sharing a name yield one entry.
		Set<String> portNames = new LinkedHashSet<String>();

		for (Port port : xcfgDAO.getPorts())
			if (port instanceof SerialPort)
				portNames.add(((SerialPort) port).getPortName());

		return portNames;
	};

	public Set<Integer> getPortsPortIds() {
		logger.debug("Recupero i portId di tutte le porte fisiche");
		Set<Integer> portIds = new LinkedHashSet<Integer>();
		for (Port port : xcfgDAO.getPorts())
			portIds.add(port.getPortId());
		return portIds;
	}

	public boolean xmodDeviceExists(int deviceId) {
		// The device is looked up in the xcfg data to build its key, and that key is then checked
		// against the xmod catalog.
		return xmodService.deviceExists(getDeviceXmodKey(deviceId));
	}

	public List<Device> getDevices() {
		return xcfgDAO.getDevices();
	}

	public List<Device> getDevices(XmodKey xmodKey) {
		return xcfgDAO.getDevices(xmodKey);
	}

	public Device getDevice(int deviceId) {
		return xcfgDAO.getDevice(deviceId);
	}

	public boolean deviceExists(int deviceId) {
		return xcfgDAO.deviceExists(deviceId);
	}

	public boolean hasAssignedPort(int deviceId) {
		return xcfgDAO.getDevice(deviceId).getPortId() != null;
	}

	public Set<Integer> getPortDeviceIds(int portId) {
		logger.debug("Recupero i deviceId dei device configurati sulla porta con id {}", portId);
		Set<Integer> deviceIds = new LinkedHashSet<Integer>();
		for (Device device : xcfgDAO.getDevices()) {
			// getPortId returns a boxed value, so the null check must come first: comparing null
			// with the int portId would unbox it and throw NullPointerException. Devices without a
			// port are skipped.
			if (device.getPortId() != null && device.getPortId() == portId)
				deviceIds.add(device.getDeviceId());
		}
		return deviceIds;
	}

	public List<Device> getPortDevices(int portId) {
		logger.debug("Recupero i device configurati sulla porta con id {}", portId);
		List<Device> devices = new LinkedList<Device>();
		for (Device device : xcfgDAO.getDevices()) {
			if (device.getPortId() != null && device.getPortId() == portId)
				devices.add(device);
		}
		// The result is an immutable copy, so callers cannot add or remove devices through it.
		return ImmutableList.copyOf(devices);
	}

	public XmodKey getDeviceXmodKey(int deviceId) {
		// The id is resolved through the DAO, and the static overload then builds the key, so both
		// forms produce it the same way.
		Device device = getDevice(deviceId);
		return getDeviceXmodKey(device);
	}

	public static XmodKey getDeviceXmodKey(Device device) {
		return XcfgDAO.getDeviceXmodKey(device);
	}

	public void removeDevice(int deviceId) {
		xcfgDAO.removeDevice(deviceId);
	}

	public void removeAllDevices() {
		xcfgDAO.removeAllDevices();
	}

	public int getMinPollDelayTime() {
		logger.debug("Recupero il pollDelayTime più basso tra tutte le porte");
		// Starting at Integer.MAX_VALUE means ports with delays 500 and 200 give 200, and a
		// configuration with no ports returns Integer.MAX_VALUE itself.
		int minPollDelayTime = Integer.MAX_VALUE;
		for (Port port : xcfgDAO.getPorts()) {
			int pollDelayTime = port.getPollDelayTime();
			if (pollDelayTime < minPollDelayTime)
				minPollDelayTime = pollDelayTime;
		}
		return minPollDelayTime;
	}

	public void persist() throws InvalidXmlConfigException {
		xcfgDAO.persist();
	}

	/** Ottieni la porta con l'id dato */
	public Port getPort(int portId) {
		return xcfgDAO.getPort(portId);
	}

	public List<Port> getPorts() {
		return xcfgDAO.getPorts();
	}

	public void addPort(Port port) {
		xcfgDAO.addPort(port);
	}

	public int getMaxPortId() {
		// Starting at -1 means ports with ids 0 and 3 give 3, and an empty port list returns -1.
		int maxId = -1;
		for (Port p : xcfgDAO.getPorts())
			if (p.getPortId() > maxId)
				maxId = p.getPortId();
		return maxId;
	}

	public void addDevice(Device device) {
		xcfgDAO.addDevice(device);
	}

	public Modem getModem() {
		return xcfgDAO.getModem();
	}

	public void setModem(Modem modem) {
		xcfgDAO.setModem(modem);
	}

	public void removeModem() {
		xcfgDAO.removeModem();
	}

	public void removePort(int portId, boolean forceDelete) {
		xcfgDAO.removePort(portId, forceDelete);
	}

}

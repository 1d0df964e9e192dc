/*
 * Keeps the Modbus gateway mapping as a list of devices in the root loaded by BaseXfileDAO, and
 * edits that list in place. Lookups scan the list, and getDevices hands out the same list, so
 * callers that change it change the mapping.
 */
package com.dranomex.weblogger.xml.mgateway;

import com.dranomex.weblogger.schema.modbusgw.Device;
import com.dranomex.weblogger.schema.modbusgw.ModbusGwMapping;
import com.dranomex.weblogger.xml.BaseXfileDAO;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModbusGWMappingDAO extends BaseXfileDAO<ModbusGwMapping> {

	private final Logger logger = LoggerFactory.getLogger(ModbusGWMappingDAO.class);
	
	public ModbusGWMappingDAO(String mGatewayFilePath) throws InvalidXmlConfigException {
		super(mGatewayFilePath);
	}

	public void clear() {
		this.getRoot().getDevice().clear();
	}
	
	public void addDevice(com.dranomex.weblogger.schema.modbusgw.Device device) {
		this.getRoot().getDevice().add(device);
	}
	
	/**
	 * Linear scan that returns the first device with this id, and throws IllegalArgumentException
	 * if none matches.
	 */
	public com.dranomex.weblogger.schema.modbusgw.Device getDevice(int deviceId) {
		for(com.dranomex.weblogger.schema.modbusgw.Device device : this.getRoot().getDevice()) {
			if(device.getDeviceId()==deviceId) {
				return device;
			}
		}
		throw new IllegalArgumentException("Device inesistente");
	}
	
	public List<com.dranomex.weblogger.schema.modbusgw.Device> getDevices() {
		return this.getRoot().getDevice();
	}
}

package com.dranomex.weblogger.xml.mgateway;

import com.dranomex.weblogger.schema.modbusgw.Device;
import com.dranomex.weblogger.schema.modbusgw.ModbusGwMapping;
import com.dranomex.weblogger.xml.BaseXfileDAO;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO per accedere al file xml contenente la definizione delle variabili
 * presenti all'interno dei device di un modbus gateway.
 */
public class ModbusGWMappingDAO extends BaseXfileDAO<ModbusGwMapping> {

    private final Logger logger = LoggerFactory.getLogger(ModbusGWMappingDAO.class);             

    public ModbusGWMappingDAO(String mGatewayFilePath) throws InvalidXmlConfigException {
    	super(mGatewayFilePath);
    }

    /**
     * Cancella tutti i device dalla configurazione
     */
    public void clear() {
    	// Empties the root's device list; the file is written only through persist.
    	getRoot().getDevice().clear();
    }

    /**
     * Aggiunge un device
     * 
     * @param device
     */
    public void addDevice(Device device) {
    	// No check on deviceId; with a repeated id, getDevice returns the device added first.
    	getRoot().getDevice().add(device);
    }

    /**
     * Recupera un device in base al deviceId.
     * 
     * @param deviceId
     * @return device
     */
    public Device getDevice(int deviceId) {
    	// Linear scan returning the first device with that id.
    	for(Device device : getRoot().getDevice()) {
    		if(device.getDeviceId() == deviceId) {
    			return device;
    		}
    	}
    	// An unknown id throws rather than returning null.
    	throw new IllegalArgumentException("Device inesistente");
    }
     
    /**
     * Recupera la lista di tutti i device presenti nella
     * configurazione.
     * 
     * @return lista dei device
     */
    public List<Device> getDevices() {
    	// The root's own list, so clear and addDevice rely on changes to it altering the
    	// configuration.
    	return getRoot().getDevice();
    }
        
}

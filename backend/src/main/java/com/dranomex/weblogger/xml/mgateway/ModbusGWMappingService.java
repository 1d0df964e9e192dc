package com.dranomex.weblogger.xml.mgateway;

import com.dranomex.weblogger.schema.modbusgw.Device;
import com.dranomex.weblogger.schema.modbusgw.Variable;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Service da utilizzare per manipolare il mapping tra gli id logici e
 * gli indirizzi delle variabili presenti all'interno del modbus gateway.
 */
public class ModbusGWMappingService {

	private final ModbusGWMappingDAO gatewayDAO;
	
	public ModbusGWMappingService(ModbusGWMappingDAO gatewayDAO) {
		this.gatewayDAO = gatewayDAO;
	}
	
    /**
     * Cancella tutti i device dalla configurazione
     */
    public void clear() {
    	gatewayDAO.clear();
    }

    /**
     * Aggiunge un device
     * 
     * @param device
     */
    public void addDevice(Device device) {
    	gatewayDAO.addDevice(device);
    }

    /**
     * Salva la configurazione corrente su file.
     */
    public void persist() throws InvalidXmlConfigException {
        // Writes the in-memory changes made by clear and addDevice.
        gatewayDAO.persist();
    }

    /**
     * Recupera un device in base al deviceId
     * 
     * @param deviceId
     * @return device
     */
    public Device getDevice(int deviceId) {
    	return gatewayDAO.getDevice(deviceId);
    }
    
    /**
     * Recupera tutti i device
     * 
     * @return lista dei device
     */
    public List<Device> getDevices() {
        // Same live list as the DAO; changes to it alter the configuration.
        return gatewayDAO.getDevices();
    }
    
    /**
     * @return insieme di tutte le porte utilizzate
     */
    public Set<Integer> getTcpPorts() {
    	// Devices sharing a port count once; ports 502, 502 and 503 give {502, 503}.
    	Set<Integer> ports = new HashSet<Integer>();
    	List<Device> devices = gatewayDAO.getDevices();
    	for(Device device : devices) {
    		ports.add(device.getTcpPort());
    	}
    	return ports;
    }
    
    /**
     * Recupera tutte le variabili presenti in uno specifico device, che
     * possiedono lo stesso id. Tipicamente vi sarà sempre 1 solo elemento all'interno
     * della lista.
     * 
     * @param deviceId id del device
     * @param variableId variableId
     * @return lista di variabili
     */
    public List<Variable> getDeviceVariable(int deviceId, int variableId) {
    	List<Variable> variables = new ArrayList<Variable>();
    	// An unknown device throws IllegalArgumentException before any variable is checked.
    	Device dev = gatewayDAO.getDevice(deviceId);
    	for(Variable var : dev.getVariable()) {
    		if(var.getVariableId() == variableId) {
    			// Every match is collected, not just the first, because ids may repeat within a
    			// device.
    			variables.add(var);
    		}
    	}
    	// An empty result is an error, so a returned list always holds at least one variable.
    	if(variables.isEmpty()) {
    		throw new IllegalArgumentException("Variabile inesistente");
    	}
    	return variables;
    }
    
    /**
     * Recupera la definizione della variabile presente in uno specifico devices
     * in base all'indirizzo su cui è mappata.
     * 
     * @param deviceId devId
     * @param address indirizzo della variabile
     * @return Variabile
     */
    public Variable getDeviceVariableByAddress(int deviceId, int address) {
        Device dev = gatewayDAO.getDevice(deviceId);
    	// Returns the first variable mapped on that address; others on the same address are never
    	// reached.
    	for(Variable var : dev.getVariable()) {
    		if(var.getAddress() == address) {
    			return var;
    		}
    	}
    	// An address not mapped on the device throws rather than returning null.
    	throw new IllegalArgumentException("Variabile inesistente");
    }
        
}

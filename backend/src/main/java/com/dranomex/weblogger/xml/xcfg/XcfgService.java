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

/**
 * Fornisce un set di operazioni di utility per chi deve lavorare con i file XCFG
 */
public class XcfgService {
	//la classe logga
	private final Logger logger = LoggerFactory.getLogger(XcfgService.class);
	
	//questi servizi sono usati per convalidare gli XCFG
	private final XmodService xmodService;
	private final XcfgDAO xcfgDAO;
	
	/**
	 * Inizializza il servizio.
	 */
	public XcfgService(XmodService xmodService, XcfgDAO xcfgDAO)
	{
		this.xmodService=xmodService;
		this.xcfgDAO=xcfgDAO;
	}
	
	/**
	 * Comunica i nomi di tutte le porte seriali definite
	 * @return <code>Set&lt;String&gt;</code> con i nomi
	 */
	public Set<String> getSerialPortNames()
	{
		logger.debug("Recupero i nomi di tutte le porte seriali");
		// Only SerialPort entries count. LinkedHashSet keeps file order and keeps a repeated name
		// once.
		Set<String> portNames = new LinkedHashSet<String>();
		for (Port port: xcfgDAO.getPorts()) {
			if (port instanceof SerialPort) portNames.add(((SerialPort)port).getPortName());
		}
		return portNames;
	}

	/**
	 * Comunica tutti i portId definiti
	 * @return <code>Set&lt;Integer&gt;</code> con i portId
	 */
	public Set<Integer> getPortsPortIds()
	{
		logger.debug("Recupero i portId di tutte le porte fisiche");
		// Ports sharing a portId in the file yield a single entry, in first-seen order.
		Set<Integer> portIds = new LinkedHashSet<Integer>();
		for (Port port: xcfgDAO.getPorts()) {
			portIds.add(port.getPortId());
		}
		return portIds;
	}
	
	/**
	 * Comunica se un device con quei parametri esiste oppure no
	 * @param deviceId id del device da cercare
	 * @return <code>true</code> se il device esiste, <code>false</code> altrimenti
	 */
	public boolean xmodDeviceExists(int deviceId)
	{
		// Throws IllegalArgumentException if deviceId is not in the xcfg. A false result means
		// only that the xmod catalog lacks the device's key.
		return xmodService.deviceExists(getDeviceXmodKey(deviceId));
	}
	
	/**
	 * Ritorna i device configurati
	 * @return <code>List&lt;Device&gt;</code> con i device configurati
	 */
	public List<Device> getDevices()
	{
		// Immutable snapshot: devices removed through this service later still appear in lists
		// already returned.
		return xcfgDAO.getDevices();
	}
	
	/**
	 * Ritorna i device configurati del tipo specificato.
	 * @param xmodKey specifica il device da cercare
	 * @return <code>List&lt;Device&gt;</code> con i device trovati
	 */
	public List<Device> getDevices(XmodKey xmodKey)
	{
		return xcfgDAO.getDevices(xmodKey);
	}

	/**
	 * Dato il deviceId, restituisce l'oggetto
	 * @param deviceId id del device (file config)
	 * @return <code>Device</code>
	 * @throws IllegalArgumentException se il device con quel deviceId non esiste
	 */
	public Device getDevice(int deviceId)
	{
		return xcfgDAO.getDevice(deviceId);
	}
	
	/**
	 * Comunica se un device esiste oppure no.
	 * @param deviceId id del device da cercare
	 * @return <code>true</code> se il device esiste, <code>false</code> altrimenti
	 */
	public boolean deviceExists(int deviceId)
	{
		return xcfgDAO.deviceExists(deviceId);
	}
	
	/**
	 * Indica se un device è assegnato a una porta.
	 * @param deviceId id device da cercare
	 * @return <code>true</code> se è assegnato, <code>false</code> altrimenti
	 */
	public boolean hasAssignedPort(int deviceId)
	{
		// Throws IllegalArgumentException for an unknown device. A null portId means the device
		// has no port.
		return xcfgDAO.getDevice(deviceId).getPortId()!=null;
	}
	
	/**
	 * Comunica i deviceId definiti quella porta
	 * @param portId portId del device (file config)
	 * @return <code>Set&lt;Integer&gt;</code> con i deviceId
	 */
	public Set<Integer> getPortDeviceIds(int portId)
	{
		logger.debug("Recupero i deviceId dei device configurati sulla porta con id {}",portId);
		Set<Integer> deviceIds = new LinkedHashSet<Integer>();
		for (Device device: xcfgDAO.getDevices()) {
			// getPortId returns an Integer, and comparing it with an int unboxes it. The null
			// check must come first or an unassigned device throws NullPointerException.
			if (device.getPortId()!=null && device.getPortId()==portId) deviceIds.add(device.getDeviceId());
		}
		return deviceIds;
	}
	
	/**
	 * Comunica i device definiti quella porta
	 * @param portId portId del device (file config)
	 * @return <code>List&lt;Device&gt;</code> con i device
	 */
	public List<Device> getPortDevices(int portId)
	{
		logger.debug("Recupero i device configurati sulla porta con id {}",portId);
		List<Device> devices = new LinkedList<Device>();
		for (Device device: xcfgDAO.getDevices()) {
			// Same null-first order as in getPortDeviceIds. The result keeps file order.
			if (device.getPortId()!=null && device.getPortId()==portId) devices.add(device);
		}
		return ImmutableList.copyOf(devices);
	}
	
	/**
	 * Recupero la <code>XmodKey</code> corrispondente
	 * @param deviceId deviceId di cui recuperare la chiave xmod
	 * @return <code>XmodKey</code> corrispondente
	 */
	public XmodKey getDeviceXmodKey(int deviceId)
	{
		Device device = getDevice(deviceId);
		// Throws IllegalArgumentException when deviceId is unknown, before any key is built.
		return getDeviceXmodKey(device);
	}
	
	/**
	 * Recupero la <code>XmodKey</code> corrispondente
	 * @param device device di cui recuperare la chiave xmod
	 * @return <code>XmodKey</code> corrispondente
	 */
	public static XmodKey getDeviceXmodKey(Device device)
	{
		return XcfgDAO.getDeviceXmodKey(device);
	}
	
	/**
	 * Rimuove un device.
	 * Non fa nulla se il device non esiste.
	 * @param deviceId numero del device da rimuovere
	 */
	public void removeDevice(int deviceId)
	{
		// Silently does nothing when the device is missing.
		xcfgDAO.removeDevice(deviceId);
	}
	
	/**
	 * Rimuovo tutti i device
	 */
	public void removeAllDevices()
	{
		xcfgDAO.removeAllDevices();
	}
	
	/**
	 * Il pollDelayTime più basso tra tutte le porte. <br>
	 * Se non ci sono porte comunica <code>Integer.MAX_VALUE</code>.
	 * @return <code>pollDelayTime</code> più basso
	 */
	public int getMinPollDelayTime()
	{
		logger.debug("Recupero il pollDelayTime più basso tra tutte le porte");
		// Starting at Integer.MAX_VALUE makes an empty port list return that value. For example,
		// ports with 500 and 200 give 200.
		int minPollDelayTime = Integer.MAX_VALUE;
		for (Port port: xcfgDAO.getPorts()) {
			int pollDelayTime = port.getPollDelayTime();
			if (pollDelayTime<minPollDelayTime) minPollDelayTime=pollDelayTime;
		}
		return minPollDelayTime;
	}
	
	/**
	 * Salvataggio su file
	 */
	public void persist() throws InvalidXmlConfigException
	{
		// Changes made through this service only touch the loaded tree until this call writes it
		// to file.
		xcfgDAO.persist();
	}

	/**
	 * Dato il portId, restituisce l'oggetto
	 * @param portId id della porta
	 * @return <code>Port</code> con quel portId
	 * @throws IllegalArgumentException se la porta con quel portId non esiste
	 */
	public Port getPort(int portId)
	{
		return xcfgDAO.getPort(portId);
	}
	
 	/**
 	 * Ritorna le porte configurate
 	 * @return <code>List&lt;Port&gt;</code> con le porte configurate
 	 */
	public List<Port> getPorts()
	{
		return xcfgDAO.getPorts();
	}

	public void addPort(Port port) {
		// Throws IllegalArgumentException if the portId is already used. The Ports container is
		// created if absent.
		xcfgDAO.addPort(port);
	}
	
	/**
	 * Restituisce il MAX(portId) tra tutte le porte. -1 se non ci sono porte.
	 * @return MAX(portId) tra tutte le porte. -1 se non ci sono porte.
	 */
	public int getMaxPortId()
	{
		// Starting at -1 makes an empty port list return -1. For example, ids 0, 4 and 2 give 4.
		int maxId = -1;
		for (Port p: xcfgDAO.getPorts()) {
			if (p.getPortId()>maxId) maxId=p.getPortId();
		}
		return maxId;
	}

	/**
	 * Aggiunge un device all'xcfg
	 * @param device device da aggiungere.
	 */
	public void addDevice(Device device) {
		// Throws IllegalArgumentException if the device id is already used. The DeviceList is
		// created if absent.
		xcfgDAO.addDevice(device);
	}
	
	/**
	 * Modem presente.
	 * @return <code>Modem</code> presente, <code>null</code> se non c'è
	 */
	public Modem getModem()
	{
		return xcfgDAO.getModem();
	}
	
	/**
	 * Imposta il modems. Accetta <code>null</code> per rimuoverlo
	 * @param modem modem da impostare
	 */
	public void setModem(Modem modem)
	{
		xcfgDAO.setModem(modem);
	}
	
	/**
	 * Elimino il modem.
	 */
	public void removeModem()
	{
		xcfgDAO.removeModem();
	}

	/**
	 * Rimuovo una porta.
	 * @param portId id della porta da cancellare
	 * @param forceDelete se impostato consente di cancellare un porta <code>undeletable</code>
	 */
	public void removePort(int portId, boolean forceDelete) {
		// Does nothing, without error, if the port is missing, or if it is undeletable and
		// forceDelete is false.
		xcfgDAO.removePort(portId, forceDelete);
	}
}

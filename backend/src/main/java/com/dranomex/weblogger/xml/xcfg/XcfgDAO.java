package com.dranomex.weblogger.xml.xcfg;

import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.DeviceList;
import com.dranomex.weblogger.schema.xcfg.Modem;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.Ports;
import com.dranomex.weblogger.schema.xcfg.Settings;
import com.dranomex.weblogger.xml.BaseXfileDAO;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Un DAO di un elemento XML di tipo Settings
 */
public class XcfgDAO extends BaseXfileDAO<Settings> {
	@SuppressWarnings("unused")
	private transient final Logger logger = LoggerFactory.getLogger(XcfgDAO.class);
	
	/**
	 * Inizializza il DAO con l'xfile fornito
	 */
	public XcfgDAO(String xcfgFilePath) throws InvalidXmlConfigException
	{
		super(xcfgFilePath);
	}
	
	/**
	 * Dato il portId, restituisce l'indice del campo Port
	 * @param portId
	 * @return l'indice, -1 per indicare "non trovato"
	 */
	private int indexOfPort(int portId)
	{
		// A missing Ports element means no ports. The scan runs from the end, so when a loaded
		// file repeats an id the last port wins, as for devices.
		if (getRoot().getPorts()==null) return -1;
		List<Port> ports = getRoot().getPorts().getPort();
		for (int i=ports.size()-1; i>=0; i--) {
			if (ports.get(i).getPortId()==portId) return i;
		}
		return -1;
	}
	
	/**
	 * Detto l'id, restituisce la porta
	 * @param portId id della porta da cercare
	 * @return <code>Port</code> corrispondente
	 * @throws IllegalArgumentException se la porta non esiste.
	 */
	public Port getPort(int portId)
	{
		int i = indexOfPort(portId);
		//controllo
		if (i<0) throw new IllegalArgumentException("Porta con id "+portId+" non trovata");
		return getRoot().getPorts().getPort().get(i);
	}
	
	/**
	 * Tutte le porte
	 * @return <code>List&lt;Port&gt;</code> con le porte presenti
	 */
	public List<Port> getPorts()
	{
		// Returns an immutable copy: mutating it throws, and later changes to the file are not
		// reflected. With no Ports element the list is empty.
		return ImmutableList.copyOf(getRoot().getPorts()==null ? new LinkedList<Port>() : getRoot().getPorts().getPort());
	}
	
	/**
	 * Aggiungo una porta.
	 * @param port porta da aggiungere
	 * @throws IllegalArgumentException se esiste già una porta con quel numero
	 */
	public void addPort(Port port)
	{
		//controllo
		if (indexOfPort(port.getPortId())>=0) throw new IllegalArgumentException("Impossibile aggiungere la nuova porta perché il portId "+port.getPortId()+" è già in uso");
		// The Ports container may be absent in the file, so it is created on first insert.
		if (getRoot().getPorts()==null) getRoot().setPorts(new Ports());
		getRoot().getPorts().getPort().add(port);
	}
	
	/**
	 * Rimuovo la porta con quel portId.
	 * Se la porta con quel numero non esiste non faccio nulla.
	 * @param portId id della porta da rimuovere
	 * @param forceDelete consente di rimuovere porte il cui attributo <code>undeletable</code> è pari a <code>true</code>
	 */
	public void removePort(int portId, boolean forceDelete)
	{
		int i = indexOfPort(portId);
		if (i<0) return;
		// An undeletable port is kept silently unless forceDelete is set. Either way no error is
		// raised.
		if (!getRoot().getPorts().getPort().get(i).isUndeletable() || forceDelete) getRoot().getPorts().getPort().remove(i);
	}
	
	/**
	 * Dato il deviceId, restituisce l'indice del device.
	 * @param deviceId deviceId del device da cercare
	 * @return l'indice, -1 per indicare "non trovato"
	 */
	private int indexOfDevice(int deviceId)
	{
		// A missing DeviceList counts as "not found", not as an error.
		if (getRoot().getDeviceList()==null) return -1;
		List<Device> devices = getRoot().getDeviceList().getDevice();
		//ITERO A RITROSO: in caso di duplicati tengo l'ultimo
		for (int i=devices.size()-1; i>=0; i--) {
			if (devices.get(i).getDeviceId()==deviceId) return i;
		}
		return -1;
	}
	
	/**
	 * Detto l'id, restituisce il device.
	 * @param deviceId id del device da cercare
	 * @return <code>Device</code> corrispondente
	 * @throws IllegalArgumentException se il device non esiste.
	 */
	public Device getDevice(int deviceId)
	{
		int i = indexOfDevice(deviceId);
		//controllo
		if (i<0) throw new IllegalArgumentException("Device con id "+deviceId+" non trovato");
		return getRoot().getDeviceList().getDevice().get(i);
	}
	
	/**
	 * Comunica se il device esiste oppure no.
	 * @param deviceId deviceId del device da cercare
	 * @return <code>true</code> se esiste, <code>false</code> altrimenti
	 */
	public boolean deviceExists(int deviceId)
	{
		return indexOfDevice(deviceId)>=0;
	}
	
	/**
	 * Tutti i device presenti.
	 * @return <code>List&lt;Device&gt;</code> con i device presenti
	 */
	public List<Device> getDevices()
	{
		// Immutable snapshot; an absent DeviceList gives an empty list.
		return ImmutableList.copyOf(getRoot().getDeviceList()==null ? new LinkedList<Device>() : getRoot().getDeviceList().getDevice());
	}
	
	/**
	 * Recupero la <code>XmodKey</code> corrispondente al device.
	 * @param device device
	 * @return <code>XmodKey</code> corrispondente
	 */
	public static XmodKey getDeviceXmodKey(Device device)
	{
		return new XmodKey(device.getSupplier(), device.getModel(), device.getVersion(), device.getProtocol());
	}
	
	/**
	 * Recupero la lista dei device che hanno un configuratore che corrisponde.
	 * @param xmodKey chiave da cui ricavare i device corrispondenti
	 * @return <code>List&lt;Device&gt;</code> presenti col tipo dato.
	 */
	public List<Device> getDevices(XmodKey xmodKey)
	{
		// The HashSet drops entries equal under Device.equals but loses file order, so the order
		// of the returned list is not defined.
		Set<Device> devices = new HashSet<Device>();
		if (getRoot().getDeviceList()!=null) {
			for (Device device: getRoot().getDeviceList().getDevice()) {
				if (getDeviceXmodKey(device).equals(xmodKey)) devices.add(device);
			}
		}
		return ImmutableList.copyOf(devices);
	}
	
	/**
	 * Aggiungo un device.
	 * @param device device da aggiungere
	 * @throws IllegalArgumentException se esiste già un device con quel numero
	 */
	public void addDevice(Device device)
	{
		//controllo
		if (indexOfDevice(device.getDeviceId())>=0) throw new IllegalArgumentException("Impossibile aggiungere il nuovo device: il device id "+device.getDeviceId()+" è già usato");
		// DeviceList may be absent in the file, so it is created on first insert.
		if (getRoot().getDeviceList()==null) getRoot().setDeviceList(new DeviceList());
		getRoot().getDeviceList().getDevice().add(device);
	}
	
	/**
	 * Rimuovo il device con quel deviceId.
	 * Se il device con quel numero non esiste non faccio nulla.
	 * @param deviceId numero del device da rimuovere
	 */
	public void removeDevice(int deviceId)
	{
		int i = indexOfDevice(deviceId);
		if (i<0) return;
		getRoot().getDeviceList().getDevice().remove(i);
	}
	
	/**
	 * Rimuovo tutti i device
	 */
	public void removeAllDevices()
	{
		// Iterates over a copy because removeDevice changes the live list. Each copy entry
		// triggers one removal by id, so repeated ids are all removed too.
		List<Device> devices=new ArrayList<Device>(getDevices());
		for (Device dev: devices) removeDevice(dev.getDeviceId());
	}

	/**
	 * Modem presente.
	 * @return <code>Modem</code> presente, <code>null</code> se non c'è
	 */
	public Modem getModem()
	{
		return getRoot().getModem();
	}
	
	/**
	 * Imposta il modems. Accetta <code>null</code> per rimuoverlo
	 * @param modem modem da impostare
	 */
	public void setModem(Modem modem)
	{
		// Passing null clears the modem, the same as removeModem.
		getRoot().setModem(modem);
	}
	
	/**
	 * Elimino il modem.
	 */
	public void removeModem()
	{
		getRoot().setModem(null);
	}
}

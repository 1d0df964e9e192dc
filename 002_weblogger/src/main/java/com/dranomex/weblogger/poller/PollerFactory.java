/*
 * Builds the polling workers from the configuration and hands them to the shared scheduler. For
 * each configured port that lists devices, createPortDevices turns each device with enabled
 * variables into one or more Device objects, each with its own protocol controller. createPollers
 * then groups those Devices into Poller instances. schedulePollers registers each Poller with a
 * fixed delay, chosen from the port settings and, for network-like ports, from the priority of the
 * Poller's first Device. Every service is taken from WebLoggerRegistry, so the registry must be
 * filled before any of these calls.
 */
package com.dranomex.weblogger.poller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.factory.ProtocolControllerFactory;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.schema.commons.PollingPriority;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Netport;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xcfg.Simulation;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PollerFactory {

	private static final Logger logger = LoggerFactory.getLogger(PollerFactory.class);
	
	/**
	 * Ports with no device ids are skipped before any Device or Poller is built, so they never
	 * reach the scheduler.
	 */
	public static List<Poller> createPollers() throws Exception {
		logger.debug("Creo i Poller dei device");
		final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		final XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		final List<Poller> pollerList = new LinkedList<>();
		
		final Set<Integer> configuredPortIds = xcfgService.getPortsPortIds();
		for (final Integer portId : configuredPortIds) {
			logger.debug("Cerco i device sulla porta {}", portId);
			final Set<Integer> deviceIdsOnPort = xcfgService.getPortDeviceIds(portId);
			if (deviceIdsOnPort.isEmpty()) {
				logger.debug("Nessun device impostato sulla porta {}", portId);
				continue;
			}
			final Port portSettings = xcfgService.getPort(portId);
			logger.debug("Creo il Poller per la porta {}", portId);
			final List<Device> devicesList = createPortDevices(xcfgService, xvarService, xmodService, portSettings, deviceIdsOnPort);
			
			//For these port settings I create a poller for every device
			if(portSettings instanceof EthernetPort || portSettings instanceof Loopback || portSettings instanceof Simulation 
					|| portSettings instanceof MqttPort) {
				// On Ethernet, loopback, simulation and MQTT ports each Device gets its own
				// Poller, including the per-priority Devices of one configured device, so each can
				// be scheduled with its own delay; an empty device list yields no Poller.
				if(devicesList != null && !devicesList.isEmpty()) {
					for(Device dev : devicesList){
						final Poller poller = new Poller(portSettings);
						poller.addDevice(dev);
						pollerList.add(poller);
					}
				}
			}
			else {
				// On any other port type all Devices share one Poller, which is added even when
				// devicesList is empty because no device on the port had enabled variables.
				final Poller poller = new Poller(portSettings);
				poller.addAllDevices(devicesList);
				pollerList.add(poller);
			}
		}
		
		return pollerList;
	}	
	
	/**
	 * Restarts each Poller independently: a Throwable from one is printed and the loop goes on to
	 * the rest.
	 */
	public static void restartPollers(List<Poller> pollerList){

		for(Poller poller : pollerList){
			try{
				poller.restartPollers();
			}
			catch(final Throwable t){
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Entries that are not Poller instances are ignored; a Poller on a port that is neither serial
	 * nor network-like keeps the default 1000 ms delay.
	 */
	public static void schedulePollers(List<Runnable> workerList){
		final ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(),ScheduledExecutorService.class);
		
		for(Runnable run : workerList){
	   		if (run instanceof Poller){ //I select only pollers
	   			Poller poller = (Poller) run;
	   			int delay = 1000;
	   			//I set the delay depending by the kind of poller selected
	   			if (poller.getPortSettings() instanceof SerialPort){
		   			delay = poller.getPortSettings().getPollDelayTime();
	   			}
	   			else if(poller.getPortSettings() instanceof EthernetPort || poller.getPortSettings() instanceof MqttPort || poller.getPortSettings() instanceof Loopback
		   				    || poller.getPortSettings() instanceof Simulation) {
	   				// The cast assumes that all four network-like port types extend Netport.
	   				final Netport ethPort = (Netport) poller.getPortSettings();	
	   				// Reading only the first Device relies on createPollers giving every
	   				// network-like Poller exactly one Device, so this is that Device's priority.
	   				PollingPriority priority = poller.getAllDevices().get(0).getPollingPriority();
	   				switch (priority) {
						case HIGH_PRIORITY:
							delay = ethPort.getHighPriorityPollDelayTime();
							break;
						case LOW_PRIORITY:
							delay = ethPort.getLowPriorityPollDelayTime();
							break;
						// MEDIUM_PRIORITY, and any other value, falls back to the port's general
						// poll delay.
						default:
							delay = ethPort.getPollDelayTime();
							break;
					}
	   			}
	   			// scheduleWithFixedDelay rejects a delay of zero or less with
	   			// IllegalArgumentException, so such values are raised to 1 ms.
	   			if (delay <= 0){
	   				delay = 1;
	   			}
	   			logger.info("Schedulazione Poller con intervallo di esecuzione di {} ms sulla porta {}",delay, poller.getPortSettings().getPortId());
	   			// The first run starts after 10 ms; each later run starts delay ms after the
	   			// previous one ends, so runs of one Poller never overlap.
	   			scheduler.scheduleWithFixedDelay(poller, 10, delay, TimeUnit.MILLISECONDS);
	   		}
	   	}
	}
	
	/**
	 * Devices with no enabled variables are logged and skipped, so the returned list may be
	 * shorter than deviceIdsOnPort or empty.
	 */
	private static List<Device> createPortDevices(XcfgService xcfgService, XvarService xvarService,
			                                      XmodService xmodService, Port portSettings, Set<Integer> deviceIdsOnPort) throws Exception {
		final List<Device> devices = new LinkedList<>();
		for (final Integer deviceId : deviceIdsOnPort) {
			logger.debug("Creo il device {}", deviceId);
			final Collection<Variable> xvarVariables = xvarService.getEnabledXmodVariables(deviceId);
			
			if (!xvarVariables.isEmpty()) {
				// Creao il Protocol_Controller a partiere dal protocollo descritto nel file XMOD
				final com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(deviceId);
				final XmodKey catalogKey = xcfgService.getDeviceXmodKey(deviceId);				
				final String protocol = xmodService.getDeviceProtocol(catalogKey);
				final int requestDelay = xmodService.getDeviceRequestDelay(catalogKey);

				
				// The loopback check re-reads the port from the configuration by its id, while the
				// simulation check tests the passed settings directly.
				final boolean loopbackPortSelected = (xcfgService.getPort(portSettings.getPortId()) instanceof Loopback);
				final boolean simulatorPortSelected = (portSettings instanceof Simulation);
				ProtocolController protocolController = null;
				Device deviceToPoll;
				// Simulation is tested before loopback, and both branches create exactly one
				// Device with the port-specific controller.
				if (simulatorPortSelected) {
					protocolController = ProtocolControllerFactory.getInstance().createSimulatorProtocolController(protocol, portSettings, xcfgDevice, requestDelay);
					deviceToPoll = new Device(deviceId, xcfgService.getDevice(deviceId).getDescription(), protocolController);
					deviceToPoll.setDeviceXvarVariables(xvarVariables);
					devices.add(deviceToPoll); //on simulation port only one  deviceToPoll is created starting by a device of the configuration.
				}
				else if(loopbackPortSelected){
					protocolController =  ProtocolControllerFactory.getInstance().createDummyProtocolController(protocol, portSettings, xcfgDevice, requestDelay);
					deviceToPoll = new Device(deviceId, xcfgService.getDevice(deviceId).getDescription(), protocolController);
					deviceToPoll.setDeviceXvarVariables(xvarVariables);
					devices.add(deviceToPoll); //on loopback port only one deviceToPoll is created starting by a device of the configuration.
				}
				else{ //standard Pollers
					// A Modbus device always gets a single Device at the controller's default
					// priority; continue skips the per-priority split below.
					if(protocol.equalsIgnoreCase("modbus")) {
						protocolController = ProtocolControllerFactory.getInstance().createModbusProtocolController(protocol, portSettings, xcfgDevice, requestDelay, xmodService.getDeviceUseModbusBatch(catalogKey));
						deviceToPoll = new Device(deviceId, xcfgService.getDevice(deviceId).getDescription(), protocolController);
						deviceToPoll.setDeviceXvarVariables(xvarVariables);
						devices.add(deviceToPoll);
						continue;
					}
					//If the items have different priorities, we can have more than one deviceToPoll on each device.
					//The devices can be read at different cycle times, depending by the priority of their variable
					Set<PollingPriority> priorities = getAllSetPriorities(deviceId);
					logger.info("Il device " + deviceId +" : "+ xcfgService.getDevice(deviceId).getDescription() + " è stato impostato con le seguenti priorità: "+priorities.toString());
					for(PollingPriority priority : priorities){
						protocolController = ProtocolControllerFactory.getInstance().createProtocolController(protocol, portSettings, xcfgDevice, requestDelay);
						protocolController.setPriority(priority);
					    deviceToPoll = new Device(deviceId, xcfgService.getDevice(deviceId).getDescription(), protocolController, priority);
					    deviceToPoll.setDeviceXvarVariables(xvarVariables);
					    devices.add(deviceToPoll);
					}
				}
			}
			else {
				logger.debug("Nessuna variabile da leggere sul device {}", deviceId);
			}
		}
		
		return devices;
	}
	
	/**
	 * Items with no priority count as MEDIUM_PRIORITY. An empty item list gives an empty set, and
	 * then no Device is created for that device id.
	 */
	private static Set<PollingPriority> getAllSetPriorities(int devId){
		Set<PollingPriority> priorities = new HashSet<>();
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		List<Item> itemList = xvarService.getItems(devId, true);
		for(Item it : itemList){
			priorities.add(it.getXvarElement().getPollingPriority() != null ? it.getXvarElement().getPollingPriority() : PollingPriority.MEDIUM_PRIORITY);
		}
		return priorities;
	}

}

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

/**
 * This class creates new pollers that automatically poll all device
 * variables.
 * 
 * This class creates one poller per each serial port defined in the current
 * Xcfg configuration. For ethernet, loopback, simulation and MQTT ports it
 * creates one poller per each device created on the port.
 * 
 */
public abstract class PollerFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(PollerFactory.class);

	/**
	 * Create and return all polling component needed to read all device variables.
	 * 
	 * @return A valid and complete set of polling component
	 * @throws Exception
	 *             If exceptions occur while creating the polling component
	 */
	public static List<Poller> createPollers() throws Exception {
		logger.debug("Creo i Poller dei device");
		final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		final XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

		// Contains all the logic needed to read and write device's block of
		// variables.
		final List<Poller> pollerList = new LinkedList<Poller>();

		// Gets the set of all port's ids (port identifier)
		final Set<Integer> configuredPortIds = xcfgService.getPortsPortIds();

		// For each port identifier
		for (Integer portId : configuredPortIds) {
			logger.debug("Cerco i device sulla porta {}",portId);
			// Get the device's ids connected to the current port.
			final Set<Integer> deviceIdsOnPort = xcfgService.getPortDeviceIds(portId);

			// Don't create the polling thread if no device is set to the current
			// port.
			if (deviceIdsOnPort.isEmpty()) {
				logger.debug("Nessun device impostato sulla porta {}", portId);
				continue;
			}

			// Extract all the all the needed port's settings
			final Port portSettings = xcfgService.getPort(portId);

			// Creates the polling thread that contains all the needed polling
			// logic
			logger.debug("Creo il Poller per la porta {}",portId);
			// Devices without enabled variables are dropped, so the list can be empty.
			List<Device> devicesList = createPortDevices(xcfgService, xvarService, xmodService, portSettings, deviceIdsOnPort);
			// Network-style ports get one poller per Device entry, and such a device yields one
			// entry per polling priority. A device with HIGH and LOW items therefore gets two
			// pollers.
			if ((Object) portSettings instanceof EthernetPort || portSettings instanceof Loopback || portSettings instanceof Simulation  || (Object) portSettings instanceof MqttPort) {
				if(devicesList!=null && !devicesList.isEmpty()) {
					for(Device dev : devicesList) {
						Poller poller = new Poller(portSettings);
						poller.addDevice(dev);
						pollerList.add(poller);
					}
				}
			}else {
				// Serial ports get one poller for all devices on the port; it is added even when
				// the device list is empty.
				final Poller poller = new Poller(portSettings);
				poller.addAllDevices(devicesList);
				pollerList.add(poller);
			}						
		}
		return pollerList;
	}
	
	/**
	 * Throwable is caught per poller so one failed restart does not skip the rest.
	 */
	public static void restartPollers(List<Poller> pollerList) {
		for (Poller poller : pollerList) {
			try {
				poller.restartPollers();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Get an executor service and shedule the specified polling worker list.
	 * 
	 * @param workerList
	 *            The polling worker list to shedule for execution
	 */
	public static void schedulePollers(List<Runnable> workerList) {
		final ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);

		for (Runnable run : workerList) {
			// Non-Poller runnables are ignored.
			if (run instanceof Poller) {
				final Poller poller = (Poller) run;
				
				// Fallback for port types matched by neither branch.
				int delay = 1000;
				if ((Object) poller.getPortSettings() instanceof SerialPort) {
					delay = poller.getPortSettings().getPollDelayTime();
				}else if((Object) poller.getPortSettings() instanceof EthernetPort || (Object) poller.getPortSettings() instanceof MqttPort|| poller.getPortSettings() instanceof Loopback || poller.getPortSettings() instanceof Simulation ){
					Netport ethPort = (Netport) (Object) poller.getPortSettings();
					// createPollers gives these pollers exactly one device, so the first is the
					// only priority source. MEDIUM and any other value use the generic delay.
					PollingPriority priority = poller.getAllDevices().get(0).getPollingPriority();	
					switch (priority) {
					case HIGH_PRIORITY:
						delay = ethPort.getHighPriorityPollDelayTime();
						break;
					case LOW_PRIORITY:
						delay = ethPort.getLowPriorityPollDelayTime();
						break;
					default:
						delay = ethPort.getPollDelayTime();
						break;
					}
				}
				// scheduleWithFixedDelay rejects a delay of 0 or less with
				// IllegalArgumentException, so it is clamped to 1 ms.
				if (delay<=0) {
					delay = 1;
				}
				logger.info("Schedulazione Poller con intervallo di esecuzione di {} ms sulla porta {}",poller.getPortSettings().getPollDelayTime(), poller.getPortSettings().getPortId());
				// The fixed delay counts from the end of one run to the start of the next, so runs
				// of the same poller never overlap; the first run starts after 10 ms.
				scheduler.scheduleWithFixedDelay(poller, 10, delay, TimeUnit.MILLISECONDS);				
			}

		}

	}

	/**
	 * Creates all the devices needed to read device variables.
	 * 
	 * @param xcfgService
	 *            The service containing all device configurations
	 * @param xvarService
	 *            The service containing the device variables to be read from
	 *            the Core
	 * @param xmodService
	 *            The service containing the template and information about
	 *            device variables
	 * @param portSettings
	 *            The port connected to the device to create.
	 * @param deviceIdsOnPort
	 *            The id of the device to create
	 * @return A {@link List} of all {@link Device} object created
	 * @throws Exception
	 *             Exception
	 */
	private static List<Device> createPortDevices(XcfgService xcfgService, XvarService xvarService, XmodService xmodService, Port portSettings, Set<Integer> deviceIdsOnPort)
			throws Exception {
		final List<Device> devices = new LinkedList<Device>();
		for (Integer deviceId : deviceIdsOnPort) {
			logger.debug("Creo il device {}",deviceId);
			Collection<Variable> xvarVariables = xvarService.getEnabledXmodVariables(deviceId);
			// Devices with no enabled variables get no Device entry at all.
			if (!xvarVariables.isEmpty()) {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(deviceId);
				XmodKey catalogKey = xcfgService.getDeviceXmodKey(deviceId);
				String protocol = xmodService.getDeviceProtocol(catalogKey);
				int requestDelay = xmodService.getDeviceRequestDelay(catalogKey);

				boolean ethPortSelected = (Object) portSettings instanceof EthernetPort;
				boolean loopbackPortSelected = portSettings instanceof Loopback;
				boolean comPortSelected = (Object) portSettings instanceof SerialPort;
				boolean simulatorPortSelected = portSettings instanceof Simulation;

				ProtocolController protocolController = null;

				// Serial ports build one Device without priority. Other ports build one Device,
				// with its own controller, for each priority found in the device's items.
				if (comPortSelected) {
					// Create the protocol polling controller.
					// The protocol controller will expose all the needed logic
					// to read/write device variables.

					protocolController = ProtocolControllerFactory.getInstance().createProtocolController(protocol, portSettings, xcfgDevice, requestDelay);
					final Device deviceToPoll = new Device(deviceId, xcfgService.getDevice(deviceId.intValue()).getDescription(), protocolController);
					deviceToPoll.setDeviceXvarVariables(xvarVariables);
					devices.add(deviceToPoll);
				} else {
					// If the device has no items the set is empty and no Device is created, even
					// though it has variables.
					Set<PollingPriority> priorities = getAllSetPriorities(deviceId);
					logger.info("Il device "+deviceId+" : "+xcfgService.getDevice(deviceId.intValue()).getDescription()+" è stato impostato con le seguenti priorità: "+priorities.toString());
					for (PollingPriority priority : priorities) {
						if (loopbackPortSelected) {
							// Loopback and simulation ports take precedence over the protocol.
							// "modbus" is matched case-insensitively and receives the batch
							// setting. Ethernet and MQTT fall through to the last two branches.
							protocolController = ProtocolControllerFactory.getInstance().createDummyProtocolController(protocol, portSettings, xcfgDevice, requestDelay);
						} else if (simulatorPortSelected) {
							protocolController = ProtocolControllerFactory.getInstance().createSimulatorProtocolController(protocol, portSettings, xcfgDevice, requestDelay);
						} else if(protocol.equalsIgnoreCase("modbus")){
							protocolController = ProtocolControllerFactory.getInstance().createModbusProtocolController(protocol, portSettings, xcfgDevice, requestDelay, xmodService.getDeviceUseModbusBatch(catalogKey));
						}else {
							protocolController = ProtocolControllerFactory.getInstance().createProtocolController(protocol, portSettings, xcfgDevice, requestDelay);
						}
						protocolController.setPriority(priority);
						Device deviceToPoll = new Device(deviceId, xcfgService.getDevice(deviceId.intValue()).getDescription(), protocolController,priority);
						// Every priority entry receives the same variable collection.
						deviceToPoll.setDeviceXvarVariables(xvarVariables);
						devices.add(deviceToPoll);
					}
				}

			} else {
				// If here, no device variables shall be polled for the supplied
				// deviceId
				logger.debug("Nessuna variabile da leggere sul device {}",deviceId);
			}
		}
		return devices;
	}

	/**
	 * Items without a priority count as MEDIUM; the HashSet keeps each level once, in no defined
	 * order.
	 */
	private static Set<PollingPriority> getAllSetPriorities(int devId) {
		Set<PollingPriority> priorities = new HashSet<PollingPriority>();
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		for(Item item : xvarService.getItems(devId, true)) {
			priorities.add(item.getXvarElement().getPollingPriority()!=null?item.getXvarElement().getPollingPriority():PollingPriority.MEDIUM_PRIORITY);
		}
		return priorities;
	}
}

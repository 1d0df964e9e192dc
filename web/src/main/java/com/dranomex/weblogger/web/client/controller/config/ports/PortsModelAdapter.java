package com.dranomex.weblogger.web.client.controller.config.ports;

import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xcfg.Simulation;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Modello di presentazione dei dati delle porte.
 * 
 */
@Component
public class PortsModelAdapter {

	private static final Logger logger = LoggerFactory.getLogger(PortsModelAdapter.class);

	/**
	 * Crea il modello di dati relativi all'elenco delle porte.
	 */
	public List<PortModel> createModel(XcfgService xcfgService) {
		return createPortData(xcfgService);
	}

	/**
	 * Legge i parametri delle porte dai componenti in pagina.
	 */
	public List<Port> createModelFromComponents(List<PortModel> visualModel, org.zkoss.zk.ui.Component component) {
		List<Port> newPorts = new ArrayList<Port>();
		// creo il modello vero e proprio dalla parte visuale recuperando i dati della pagina...
		for (PortModel currentPortModel : visualModel) {
			int portId = currentPortModel.getPort().getPortId();
			Port newPort = null;

			logger.debug("Recupero i valori modificati per la porta {}", portId);
			if (currentPortModel.getPort() instanceof SerialPort && !currentPortModel.isDeleted()) {
				newPort = SerialPortDetailFactory.createPortFromComponents(portId, component);
				// The hidden and undeletable flags are not in the page components, so they are
				// copied from the port being replaced. Without this they would be reset.
				newPort.setHidden(currentPortModel.getPort().isHidden());
				newPort.setUndeletable(currentPortModel.getPort().isUndeletable()); // prendo anche i flag dalla precedente configurazione
				newPorts.add(newPort);
			} else if (currentPortModel.getPort() instanceof EthernetPort) {
				newPort = EthPortDetailFactory.createPortFromComponents(portId, component);
				newPort.setHidden(currentPortModel.getPort().isHidden());
				newPort.setUndeletable(currentPortModel.getPort().isUndeletable()); // prendo anche i flag dalla precedente configurazione
				newPorts.add(newPort);
			}
		}

		return newPorts;
	}

	/**
	 * Crea i dati relativi alla nuova porta seriale.
	 */
	public PortModel createNewSerialPortModel(int portId, String portName) {
		SerialPort port = new SerialPort();
		port.setBaudRate(9600);
		port.setDataBits((byte) 8);
		port.setFlowControlIn((byte) 0);
		port.setFlowControlOut((byte) 0);
		port.setParity((byte) 0);
		port.setPollDelayTime(1000);
		port.setPortId(portId);
		port.setPortName(portName);
		port.setRetries((byte) 1);
		port.setStopBits((byte) 1);
		port.setTimeout((short) 3000);

		return new PortModel(port, false, true);
	}

	/**
	 * Carica i dati relativi alle porte.
	 */
	private List<PortModel> createPortData(XcfgService xcfgService) {
		// Only serial and Ethernet ports enter the model. Loopback, MQTT and Simulation ports are
		// skipped, and any other Port subclass throws.
		logger.debug("Creazione model con parametri porte");
		List<PortModel> portList = new ArrayList<PortModel>();
		Collection<Port> ports = xcfgService.getPorts();

		for (Port port : ports) {
			if (port instanceof SerialPort) {
				logger.debug("Trovata porta seriale");
				portList.add(new PortModel(port));
			} else if (port instanceof EthernetPort) {
				logger.debug("Trovata porta ethernet");
				portList.add(new PortModel(port));
			} else if (port instanceof Loopback) {
				logger.debug("Trovata porta loopback");
				// NON mi intereseno le porte Loopback
			} else if (port instanceof MqttPort) {
				logger.debug("Trovata porta MqttPort");
			} else if (port instanceof Simulation) {
				logger.debug("Trovata porta Simulation");
				// NON mi intereseno le porte Simulation
			} else {
				throw new RuntimeException("Porta " + port.getClass().getName() + " non supportata");
			}
		}
		// Serial ports first, then ordered by label within each class, as defined by
		// PortTypeComparator.
		Collections.sort(portList, new PortTypeComparator());

		return portList;
	}

}

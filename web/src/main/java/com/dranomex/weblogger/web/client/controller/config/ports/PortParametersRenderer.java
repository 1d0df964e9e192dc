/*
 * Renders one grid row per PortModel: an editing detail for serial and Ethernet ports, the port
 * name in bold, then either a deactivate button or an empty label. All detail boxes share one
 * change listener and all buttons share one delete listener. The port id stored on each button
 * lets that listener tell the buttons apart, and the row colour follows the model's flags.
 */
package com.dranomex.weblogger.web.client.controller.config.ports;

import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xcfg.Simulation;
import com.dranomex.weblogger.web.client.ui.util.PortUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

/**
 * Gestisce il rendering dell'elenco dei parametri delle porte.
 */
public class PortParametersRenderer implements RowRenderer {

	private static final Logger logger = LoggerFactory.getLogger(PortParametersRenderer.class);
	
	public static final String PORT_ID_ATTRIBUTE = "portId";
	
	private final EventListener deleteListener;
	private final EventListener portParameterChangeListener;

	public PortParametersRenderer(DeletePortListener listener, EventListener portParameterChangeListener) {
		this.deleteListener = listener;
		this.portParameterChangeListener = portParameterChangeListener;
	}

	public void render(Row row, Object data) throws Exception {
		PortModel portData = (PortModel) data;
		Port port = portData.getPort();

		// Hidden ports are still fully built and only made invisible, so their components exist
		// when values are read back.
		if (port.isHidden())
			row.setVisible(false);

		logger.debug("Renderizzazione porta {}", port.getPortId());
		Component portDetail = null;
		// Only serial and Ethernet ports get a detail built. The other three known types get none,
		// and any other type stops rendering with an exception.
		if (port instanceof SerialPort) {
			portDetail = SerialPortDetailFactory.createPortDetail((SerialPort)port, portParameterChangeListener);
		} else if (port instanceof EthernetPort) {
			portDetail = EthPortDetailFactory.creatPortDetail((EthernetPort)port, portParameterChangeListener);
		} else if (port instanceof Loopback) {
			// nothing
		} else if (port instanceof Simulation) {
			// nothing
		} else if (port instanceof MqttPort) {
			// nothing
		} else {
			throw new RuntimeException("Porta " + port.getClass().getName() + " non supportata");
		}
		row.appendChild(portDetail);

		Label lblName = new Label(PortUtils.getPortLabel(port));
		lblName.setStyle("font-weight: bold");
		row.appendChild(lblName);

		if (port instanceof SerialPort && !port.isUndeletable()) { // non si possono disattivare le porte loopback e simulation
			Button deleteButton = new Button(Labels.getLabel("config.ports.deactivate"));
			deleteButton.setImage("/images/trash_16.png");
			deleteButton.setAttribute(PORT_ID_ATTRIBUTE, port.getPortId());
			deleteButton.addEventListener(Events.ON_CLICK, deleteListener);
			
			row.appendChild(deleteButton);
		} else {
			row.appendChild(new Label()); // null label as a separator
		}
		
		// Deleted is checked first, so a port flagged both deleted and new shows red.
		if (portData.isDeleted()) {
			row.setStyle("background:#FF3D3D;!important");
		} else if (portData.isNewFound()) {
			row.setStyle("background:#4CFF00;!important");
		}
	}

}

/*
 * Builds a ZK window holding one Ethernet-port row and one serial-port row, each filled by its
 * detail factory. It then edits one Intbox and asks PortsModelAdapter.createModelFromComponents to
 * read the ports back from the components under that root window. The rows must therefore be
 * attached to the window before the call. The serial model marked deleted must drop out of the
 * result, and the edited timeout must win over the value the EthernetPort was built with.
 */
package com.dranomex.weblogger.web.client.controller.config.ports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Window;

import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;

/**
 * The ports tab (ConfigPortsController) saves the ports it reads back from its rows
 * (PortsModelAdapter.createModelFromComponents): a value edited in an Ethernet row is the one
 * saved, and a serial port marked deleted is left out.
 */
class PortsSaveModelTest {

	/**
	 * Listener that ignores every event; the detail factories take one, and nothing here fires
	 * events.
	 */
	private static final EventListener NO_LISTENER = new EventListener() {
		@Override
		public void onEvent(Event event) {
		}
	};

	@Test
	void editedRowsAreSavedAndDeletedSerialPortsDropped() {
		EthernetPort ethernet = new EthernetPort();
		ethernet.setPortId(2);
		ethernet.setTimeout((short) 1000);
		ethernet.setRetries((byte) 1);
		ethernet.setPollDelayTime(100);
		ethernet.setLowPriorityPollDelayTime(10000);
		ethernet.setHighPriorityPollDelayTime(1);
		PortsModelAdapter adapter = new PortsModelAdapter();
		PortModel serial = adapter.createNewSerialPortModel(4, "/dev/ttyS0");
		// Marking the model deleted is what the single-element result checks: of the two models
		// handed in, only the Ethernet one should survive.
		serial.setDeleted(true);

		Window root = new Window();
		Grid grid = new Grid();
		Rows rows = new Rows();
		root.appendChild(grid);
		grid.appendChild(rows);
		Row ethernetRow = new Row();
		rows.appendChild(ethernetRow);
		ethernetRow.appendChild(EthPortDetailFactory.creatPortDetail(ethernet, NO_LISTENER));
		Row serialRow = new Row();
		rows.appendChild(serialRow);
		serialRow.appendChild(SerialPortDetailFactory.createPortDetail((SerialPort) serial.getPort(), NO_LISTENER));

		((Intbox) root.getFellow("portComponent_2_timeout")).setValue(2500);
		// The fellow id portComponent_2_timeout follows from port id 2; 2500 replaces the 1000 set
		// above, so a saved 2500 proves the value was read from the box and not from the
		// EthernetPort.
		List<Port> saved = adapter.createModelFromComponents(Arrays.asList(new PortModel(ethernet), serial), root);

		assertEquals(1, saved.size());
		assertTrue(saved.get(0) instanceof EthernetPort);
		assertEquals(2, saved.get(0).getPortId());
		assertEquals(2500, saved.get(0).getTimeout());
		// The poll delay was not edited, so 100 shows that untouched boxes keep the value the
		// factory put in them.
		assertEquals(100, saved.get(0).getPollDelayTime());
	}
}

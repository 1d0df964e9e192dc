/*
 * Checks that the amc job accepts one fixed serial setting only. poll builds an amc device and
 * controller for the given port, runs one poll with a single variable and always shuts the
 * controller down. The test then passes the accepted serial port, two serial ports that differ in
 * one setting, and an Ethernet port.
 */
package com.dranomex.weblogger.protocol.amc;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.amc.schema.xmod.AmcVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;

import org.junit.jupiter.api.Test;

/**
 * The amc job accepts only a serial port at 115200 bps, 8 data bits, no parity, 1 stop bit, no
 * flow control; any other port fails the poll at init (it reads no values yet).
 */
public class AmcProtocolTest {

	/**
	 * Only baud rate and parity vary; 8 data bits, 1 stop bit and the timeout stay fixed, so each
	 * failing case changes one setting.
	 */
	private static SerialPort serial(int baud, int parity) {
		SerialPort port = new SerialPort();
		port.setPortId(1);
		port.setPortName("COM1");
		port.setBaudRate(baud);
		port.setDataBits((byte) 8);
		port.setParity((byte) parity);
		port.setStopBits((byte) 1);
		port.setTimeout((short) 1000);
		return port;
	}

	private static Object poll(Port port) throws Exception {
		Device device = ProtocolTestSupport.device(81, "amc", null, null);
		ProtocolController pc = ProtocolTestSupport.controller("amc", port, device, 0);
		try {
			// The poll goes through init, so a rejected port surfaces here as
			// ProtocolInitException.
			return ProtocolTestSupport.poll(pc, ProtocolTestSupport.variable(new AmcVariable(), 1, "v"));
		} finally {
			// Called even when init fails, so no controller is left open between cases.
			pc.shutdown();
		}
	}

	@Test
	void onlyTheFixedSerialSettingsPass() throws Exception {
		// The accepted settings give an empty map: the init passes, but no value comes back.
		assertTrue(((java.util.Map<?, ?>) poll(serial(115200, 0))).isEmpty());
		assertThrows(ProtocolInitException.class, () -> poll(serial(9600, 0)));
		assertThrows(ProtocolInitException.class, () -> poll(serial(115200, 2)));
		assertThrows(ProtocolInitException.class, () -> poll(ProtocolTestSupport.ethernetPort(1000, 0)));
	}
}

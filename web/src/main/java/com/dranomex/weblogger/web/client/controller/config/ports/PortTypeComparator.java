/*
 * Orders serial ports before other port types, and sorts ports of the same class alphabetically by
 * display label, for the sorted port list.
 */
package com.dranomex.weblogger.web.client.controller.config.ports;

import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.web.client.ui.util.PortUtils;

import java.util.Comparator;

public class PortTypeComparator implements Comparator<PortModel> {

	@Override
	public int compare(PortModel portModel1, PortModel portModel2) {
		Port port1 = portModel1.getPort();
		Port port2 = portModel2.getPort();
		if (port1.getClass() == port2.getClass())
			return PortUtils.getPortLabel(port1).compareTo(PortUtils.getPortLabel(port2));

		if (port1.getClass() == SerialPort.class)
			return -1;

		return 1;
	}

}

package com.dranomex.weblogger.lv.validator;

import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.util.List;

public class ValidatorUtils {

	/**
	 * Reperisce l'id della porta seriale fisica sulla quale è collegato Arduino
	 * @param xcfgService
	 * @return
	 */
	public static Integer getArduinoPortId(XcfgService xcfgService)
	{
		List<Port> ports = xcfgService.getPorts();
		for (Port port:ports)
		{
			if (port instanceof SerialPort)
			{
				String portName = ((SerialPort)port).getPortName();
				// Only an exact name match counts, and the first matching serial port wins.
				if (portName.equals("/dev/ttymxc3"))
					// questa è la porta dove dovrebbe essere collegato Arduino
					return port.getPortId();
			}
		}
		// Null means no serial port uses that device name, so callers must handle null.
		return null;
	}
}

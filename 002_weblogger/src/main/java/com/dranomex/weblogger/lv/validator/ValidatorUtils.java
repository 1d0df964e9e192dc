/*
 * Finds the id of the serial port whose name is "/dev/ttymxc3", so validators can leave that port
 * out of their counts.
 */
package com.dranomex.weblogger.lv.validator;

import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.util.List;

public class  ValidatorUtils {

    public static Integer getArduinoPortId(XcfgService xcfgService) {
        List<Port> ports = xcfgService.getPorts();

        for (Port port : ports) {
            if (port instanceof SerialPort && ((SerialPort) port).getPortName().equals("/dev/ttymxc3"))
                return port.getPortId();
        }
        // Returns null when no port matches; callers must check for null before comparing port
        // ids.
        return null;
    }
}

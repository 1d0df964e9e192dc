/*
 * Supplies poll results for serial devices without talking to the hardware. The constructor finds
 * this device's configured entry by port id and device id. readData then looks up each requested
 * variable in the shared DataBuffer, under a global id built from that device and the variable.
 * The init, cleanup, shutdown and restart hooks have empty bodies, so this controller holds no
 * connection of its own.
 */
package com.dranomex.weblogger.protocol.serial.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Protocol controller per dispositivi seriali: legge i valori dal data buffer
 */
public class SerialProtocolController extends ProtocolController {

    private static final Logger logger = LoggerFactory.getLogger(SerialProtocolController.class);
    private Device device = null;

    /**
     * Port ids are compared by int value, not by Integer reference. A null port id on either side
     * means no match: (3, 1) against (3, 1) matches, but (null, 1) against (3, 1) does not.
     */
    private boolean equalsConfig(Integer portId1, int devId1, Integer portId2, int devId2) {
        if (portId1 == null || portId2 == null) {
            return false;
        } else {
            return portId1.intValue() == portId2.intValue() && devId1 == devId2;
        }
    }

    /**
     * Keeps the first configured device whose port id and device id equal the given ones. If none
     * match, device stays null and every readData call returns an empty list.
     */
    public SerialProtocolController(Port portSettings, Device device, int requestDelay) {
        super(portSettings, device, requestDelay);
        List<Device> devicesList = new ArrayList<Device>();
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        devicesList = xcfgService.getDevices();
        for (Device dev : devicesList) {
            if (equalsConfig(dev.getPortId(), dev.getConfig().getDeviceId(), portSettings.getPortId(), device.getConfig().getDeviceId())) {
                this.device = dev;
                break;
            }
        }
    }

    @Override
    public void init() throws ProtocolInitException {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead)
            throws IOException, InterruptedException {
        List<DeviceData> returnData = new ArrayList<DeviceData>();

        if (device != null) {
            DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
            for (Variable var : variablesToRead) {
                Data data = null;

                try {
                    data = buffer.getData(GlobalIdUtil.createGlobalId(device.getDeviceId(), var.getVariableId()));

                } catch (IllegalArgumentException iaex) {
                    // variable not available in the buffer: a null value is returned
                }

                // Each variable yields exactly one entry, stamped with the time it was looked up,
                // so the result lines up one-to-one with variablesToRead.
                if (data != null) {
                    returnData.add(new DeviceData(var.getVariableId(), new Date(), data.getValue()));
                } else {
                    returnData.add(new DeviceData(var.getVariableId(), new Date(), null));
                }

            }
        }

        return returnData;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void onWebloggerRestart() {
    }
}

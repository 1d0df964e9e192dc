/*
 * Reads variables from a device through a message manager that holds the connection, and keeps a
 * second helper built from the device id. The constructor creates both helpers and publishes them
 * to the shared registry. init opens the connection only when it is not already open. readData
 * queries the variables one at a time, cleanup only clears the manager's cache, and shutdown and
 * restart close the connection, disconnect the helper and remove both registry entries.
 */
package com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.mitsubishidnc.schema.xmod.MitsubishidncVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MitsubishidncProtocolController extends ProtocolController {
    private static final Logger logger = LoggerFactory.getLogger(MitsubishidncProtocolController.class);
    
    private MitsubishidncMessageManager dncManager;
    MitsubishidncPPManager ppManager;
    
    public MitsubishidncProtocolController(Port portSettings, Device device, int requestDelay) {
        super(portSettings, device, requestDelay);
        
        // Host and port come from the device configuration, and no connection is opened here; the
        // first init call opens it.
        this.dncManager = new MitsubishidncMessageManager(device.getConfig().getIpAddress(), device.getConfig().getPort(), 30000);
        WebLoggerRegistry.register(MitsubishidncMessageManager.class.getName(), dncManager);

        this.ppManager = new MitsubishidncPPManager(device.getDeviceId());
        WebLoggerRegistry.register(MitsubishidncMessageManager.class.getName(), dncManager);
        WebLoggerRegistry.register(MitsubishidncPPManager.class.getName(), ppManager);
    }
    
    @Override
    public void init() throws ProtocolInitException {
        try {
            // Skipping connect while a connection is open lets init run before every polling cycle
            // without reopening the link. Any failure is logged and rethrown as the checked init
            // exception.
            if (!dncManager.isConnected()) {
                dncManager.connect();
            }
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            throw new ProtocolInitException(e);
        }
    }

    @Override
    public void cleanup() {
        // Only cached responses are dropped; the connection stays open between polling cycles.
        dncManager.clearCache();
    }

    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) {
        List<DeviceData> returnData = new ArrayList<>();
        // One result is added for each input variable, in input order, so the output list always
        // has the same size as the input.
        for (Variable variable : variablesToRead) {
            String response = null;
            try {
                MitsubishidncVariable mitsuVar = (MitsubishidncVariable) variable;
                response = dncManager.getResponse(mitsuVar);
                // An empty or null response gives a null value instead of being parsed.
                if (!StringUtils.isEmpty(response)) {
                    Object value = dncManager.parseVariableValue(mitsuVar, response);
                    returnData.add(new DeviceData(variable.getVariableId(), new Date(), value));
                } else {
                    returnData.add(new DeviceData(variable.getVariableId(), new Date(), null));
                }
            } catch (Exception e) {
                // Any exception, including a variable that is not of the Mitsubishi type, gives a
                // null value for that variable alone, and the loop goes on to the next one.
                returnData.add(new DeviceData(variable.getVariableId(), new Date(), null));
            }
        }
        return returnData;
    }

    @Override
    public void shutdown() {
        onWebloggerRestart();
    }

    @Override
    public void onWebloggerRestart() {
        dncManager.closeConnection();
        if (ppManager != null) {
            ppManager.disconnect();
        }
        WebLoggerRegistry.unregister(MitsubishidncMessageManager.class);
        WebLoggerRegistry.unregister(MitsubishidncPPManager.class);
    }
}

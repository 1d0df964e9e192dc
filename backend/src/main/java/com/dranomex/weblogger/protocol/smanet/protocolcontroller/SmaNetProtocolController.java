/*
 * Polls one SMA Net device over a serial port. init checks that the port is serial, builds the
 * SerialDevice once and opens it. readData sends a sync request, waits, sends a single data
 * request for all channels, and maps each configured variable to a value from that one reply. It
 * waits again before returning. cleanup closes the device only if it was initialized. init must
 * run before readData, because only init sets serialDevice.
 */
package com.dranomex.weblogger.protocol.smanet.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.SerialDevice;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.smanet.NetworkAddress;
import com.dranomex.weblogger.protocol.smanet.bean.SmaNetRequest;
import com.dranomex.weblogger.protocol.smanet.bean.getdata.GetDataRequest;
import com.dranomex.weblogger.protocol.smanet.bean.getdata.GetDataResponse;
import com.dranomex.weblogger.protocol.smanet.bean.getdata.GetDataResponseParser;
import com.dranomex.weblogger.protocol.smanet.bean.synonline.SynOnlineRequest;
import com.dranomex.weblogger.protocol.smanet.msg.SMANetMessageHandler;
import com.dranomex.weblogger.protocol.smanet.schema.xmod.SmaNetVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmaNetProtocolController extends ProtocolController {

    /**
     * Passed as the third argument of every GetDataRequest, so one request fetches all the values
     * used.
     */
    private static final int INSTANT_VALUES_ALL_CHANNELS = 2319;
    /**
     * Last component of the source NetworkAddress given on every request this controller sends.
     */
    private static final int WEBLOGGER_DEVICE_ID = 255;
    /**
     * Passed to serialDevice.init.
     */
    private static final int DEFAULT_READ_DELAY = 1200;

    private final Logger logger = LoggerFactory.getLogger(SmaNetProtocolController.class);
    private SerialDevice serialDevice;

    public SmaNetProtocolController(Port portSettings, Device device, int requestDelay) {
        super(portSettings, device, requestDelay);
    }

    @Override
    public void init() throws ProtocolInitException {
        logger.debug("Inizializzazione comunicazione SMA Net");
        try {
            // Any port type other than SerialPort fails init, with the device and port ids in the
            // message.
            if (!(portSettings instanceof SerialPort)) {
                throw new ProtocolInitException("Il protocollo SMA Net supporta solo connessioni seriali (deviceId="
                    + deviceConfig.getConfig().getDeviceId() + ", portId=" + deviceConfig.getConfig().getPort() + ")");
            }
            // The SerialDevice is built only once, so calling init again re-initializes the same
            // instance.
            if (serialDevice == null) {
                serialDevice = new SerialDevice((SerialPort) portSettings, new SMANetMessageHandler());
            }
            serialDevice.init(DEFAULT_READ_DELAY);
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    @Override
    public void cleanup() {
        logger.debug("Disconnessione comunicazione SMA Net");
        // Calling this before init, or after a failed init, does nothing.
        if (serialDevice != null && serialDevice.isInitialized()) {
            serialDevice.destroy();
        }
    }

    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
        int deviceId = deviceConfig.getConfig().getDeviceId();
        logger.debug("Lettura in corso dal device SMA Net con id {}", Integer.toHexString(deviceId));
        List<DeviceData> returnData = new ArrayList<>(variablesToRead.size());
        NetworkAddress sourceId = new NetworkAddress(0, 0, WEBLOGGER_DEVICE_ID);
        // One timestamp is shared by every value read in this call.
        Date requestDate = new Date();
        try {
            SmaNetRequest request = new SynOnlineRequest(sourceId);
            // The reply to the sync request is not used. The code only waits requestDelay before
            // asking for data.
            serialDevice.send(request);
            Thread.sleep(requestDelay);
            request = new GetDataRequest(sourceId, new NetworkAddress(0, 0, deviceConfig.getConfig().getDeviceId()),
                INSTANT_VALUES_ALL_CHANNELS);
            // The single reply is cast to GetDataResponse. Every variable below is taken from it.
            GetDataResponse response1 = (GetDataResponse)serialDevice.send(request);
            for (Variable variable : variablesToRead) {
                // A variable that is not a SmaNetVariable throws ClassCastException, which the
                // TransportException handler does not catch.
                SmaNetVariable deviceVariable = (SmaNetVariable)variable;
                returnData.add(new DeviceData(variable.getVariableId(), requestDate, GetDataResponseParser
                    .getResponseValue(deviceVariable, response1)));
            }
            // Waits once more after reading, before readData returns.
            Thread.sleep(requestDelay);
        } catch (TransportException e) {
            logger.error("Errore durante la lettura dati", e);
            // On a TransportException the list may be partly filled or empty. It is passed to
            // setNullDeviceDatasIfNone with the same timestamp. InterruptedException from the
            // sleeps is not caught here.
            ProtocolControllerUtils.setNullDeviceDatasIfNone(returnData, variablesToRead, requestDate);
        }
        return returnData;
    }

}

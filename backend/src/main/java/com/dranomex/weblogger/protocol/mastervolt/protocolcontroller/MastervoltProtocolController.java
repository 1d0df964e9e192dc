/*
 * Drives polling of one Mastervolt device over a serial port. init creates the SerialDevice with a
 * MastervoltMessageHandler and initialises it, and cleanup destroys it. readData uses that
 * SerialDevice to run every RequestSender from SenderFactory, collecting their DeviceData. Every
 * request carries a fixed source node built from the hex constants, while the target device id
 * comes from the device configuration.
 */
package com.dranomex.weblogger.protocol.mastervolt.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.SerialDevice;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.mastervolt.NodeId;
import com.dranomex.weblogger.protocol.mastervolt.msg.MastervoltMessageHandler;
import com.dranomex.weblogger.protocol.mastervolt.protocolcontroller.sender.RequestSender;
import com.dranomex.weblogger.protocol.mastervolt.protocolcontroller.sender.SenderFactory;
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

public class MastervoltProtocolController extends ProtocolController {

    /** ID del nodo sorgente (device e sub id in esadecimale) */
    private static final String SOURCE_DEVICE_ID = "FFA";
    /**
     * Both constants are parsed as hex in readData: "FFA" gives device id 4090 and "F" gives sub
     * id 15.
     */
    private static final String SOURCE_SUB_ID = "F";

    private final static Logger logger = LoggerFactory.getLogger(MastervoltProtocolController.class);

    private SerialDevice serialDevice;

    public MastervoltProtocolController(Port portSettings, Device device, int requestDelay) {
	super(portSettings, device, requestDelay);
    }

    @Override
    public void init() throws ProtocolInitException {
	logger.debug("Inizializzazione comunicazione Mastervolt");
	try {
	    // Non-serial ports are rejected here; that exception is caught below, logged, and wrapped
	    // again in a new ProtocolInitException.
	    if (!(portSettings instanceof SerialPort)) {
		throw new ProtocolInitException("Il protocollo Mastervolt supporta solo connessioni seriali (deviceId="
			+ deviceConfig.getConfig().getDeviceId() + ", portId="
			+ deviceConfig.getConfig().getPort() + ")");
	    }

	    // The SerialDevice is created only once, so a later init reuses the same object and only
	    // calls its init again.
	    if (serialDevice == null) {
		serialDevice = new SerialDevice((SerialPort) portSettings, new MastervoltMessageHandler());
	    }
	    serialDevice.init();
	} catch (Exception e) {
	    logger.error(ExceptionUtils.getStackTrace(e));
	    throw new ProtocolInitException(e);
	}
    }

    @Override
    public void cleanup() {
	logger.debug("Disconnessione comunicazione Mastervolt");
	// Does nothing if init never created the device or if the device reports that it is not
	// initialised.
	if (serialDevice != null && serialDevice.isInitialized()) {
	    serialDevice.destroy();
	}
    }

    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
	int deviceId = deviceConfig.getConfig().getDeviceId();
	logger.debug("Lettura in corso dal device Mastervolt con id {}", deviceId);

	NodeId sourceId = new NodeId(Integer.parseInt(SOURCE_DEVICE_ID, 16), Integer.parseInt(SOURCE_SUB_ID, 16));
	logger.debug("Device sorgente {}{}", SOURCE_DEVICE_ID, SOURCE_SUB_ID);

	// Crea una lista dei dati letti (associa inoltre il valore NULL alle variabili di cui le relative richieste
	// hanno dato eccezione)
	List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

	// Any TransportException from creating or running the senders stops the remaining senders.
	// Data already collected is kept and passed, together with the requested variables and the
	// current date, to ProtocolControllerUtils.setNullDeviceDatasIfNone. IOException and
	// InterruptedException are not caught and reach the caller.
	try {
	    List<RequestSender> senders = SenderFactory.createAllSenders(serialDevice, requestDelay);

	    // Esegue le richieste specifiche per ogni tipo di rilevazione
	    for (RequestSender sender : senders) {
		returnData.addAll(sender.sendRequests(variablesToRead, deviceId, sourceId));
	    }

	} catch (TransportException e) {
	    logger.error("Errore durante la lettura dati", e);
	    ProtocolControllerUtils.setNullDeviceDatasIfNone(returnData, variablesToRead, new Date());
	}

	return returnData;
    }

}

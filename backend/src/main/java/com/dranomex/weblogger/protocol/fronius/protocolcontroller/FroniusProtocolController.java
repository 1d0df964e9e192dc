/*
 * Reads a list of variables from one device over a serial link, one request-reply exchange per
 * variable, and turns each reply into DeviceData. init must run before readData: it rejects
 * non-serial ports, creates the SerialDevice with a FroniusMessageHandler on first use and
 * initializes it, while cleanup destroys it. readData parses each variable's hex command, builds a
 * request through RequestFactory and sends it. Value and status replies become data, and error
 * replies become null values unless the device is offline, which aborts the whole read.
 */
package com.dranomex.weblogger.protocol.fronius.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.SerialDevice;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.fronius.ErrorTypeDecoder;
import com.dranomex.weblogger.protocol.fronius.msg.FroniusMessageHandler;
import com.dranomex.weblogger.protocol.fronius.request.FroniusRequest;
import com.dranomex.weblogger.protocol.fronius.request.RequestFactory;
import com.dranomex.weblogger.protocol.fronius.response.DeviceValueResponse;
import com.dranomex.weblogger.protocol.fronius.response.ErrorResponse;
import com.dranomex.weblogger.protocol.fronius.response.FroniusResponse;
import com.dranomex.weblogger.protocol.fronius.response.InverterStatusResponse;
import com.dranomex.weblogger.protocol.fronius.schema.xmod.FroniusVariable;
import com.dranomex.weblogger.protocol.util.EncodingUtil;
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

/**
 * Controller di comunicazione con dispositivi tramite il protocollo Fronius
 */
public class FroniusProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(FroniusProtocolController.class);
	
	/**
	 * Created once by init and reused by later init calls; cleanup destroys it but keeps the
	 * reference.
	 */
	private SerialDevice serialDevice;

	public FroniusProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			logger.debug("Inizializzazione comunicazione Fronius");

			// Rejects any non-serial port; the exception raised here is caught by the outer catch,
			// logged and wrapped again.
			if (!(portSettings instanceof SerialPort))
				throw new ProtocolInitException("Il protocollo Fronius supporta solo connessioni seriali " +
						"(deviceId=" + deviceConfig.getConfig().getDeviceId() + ", portId=" + deviceConfig.getConfig().getPort() + ")");

			try {
				if (serialDevice == null) {
					serialDevice = new SerialDevice(
							(SerialPort) portSettings,
							new FroniusMessageHandler());
				}
				serialDevice.init();
			} catch (Exception e) {
				throw new ProtocolInitException(e);
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		logger.debug("Disconnessione comunicazione Fronius");
		// Checks isInitialized, so cleanup does nothing when init never ran or failed before the
		// device was up.
		if (serialDevice != null && serialDevice.isInitialized())
			serialDevice.destroy();
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		int deviceId = deviceConfig.getConfig().getDeviceId();

		logger.debug("Lettura in corso dal device Fronius con id {}", deviceId);

		// Sized for one entry per variable, but a non-error reply of any type other than value or
		// status adds nothing.
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		for (Variable v : variablesToRead) {
			// Taken before sending, so every entry for this variable, including a null one after a
			// transport failure, carries the request time.
			Date requestDate = new Date();
			try {
				// Only TransportException is caught below, so a variable that isn't a
				// FroniusVariable or a command that isn't valid hex escapes the loop; for example
				// "E0" parses to 224.
				FroniusVariable froniusVariable = (FroniusVariable) v;
				int hexCommand = Integer.parseInt(froniusVariable.getHexCommand(), 16);
				logger.debug("Esecuzione comando {}", EncodingUtil.getHexString(new byte[] {(byte) hexCommand}));

				FroniusRequest request = RequestFactory.createRequest(deviceConfig.getConfig().getDeviceId(), hexCommand);
				FroniusResponse response = (FroniusResponse) serialDevice.send(request);
				
				if (!response.isError()) {
					if (response instanceof DeviceValueResponse)
						returnData.add(new DeviceData(
								v.getVariableId(),
								requestDate,
								((DeviceValueResponse) response).getValue()));
					else if (response instanceof InverterStatusResponse)
						returnData.add(new DeviceData(
								v.getVariableId(),
								requestDate,
								((InverterStatusResponse) response).getStatus()));

				} else {
					ErrorResponse errRsp = (ErrorResponse) response;
					String errorMsg = ErrorTypeDecoder.decodeErrorCode(errRsp.getErrorType());
					logger.error("La risposta ottenuta è un errore: {}", errorMsg);
					// An offline device ends the read with IOException and the entries gathered so
					// far are dropped; any other error stores a null value and the loop moves on.
					if (errRsp.isOffline()) {
						logger.error("Il dispositivo è offline");
						throw new IOException(errorMsg);
					} else
						returnData.add(new DeviceData(v.getVariableId(), requestDate, null));
				}
				// Pauses after each completed exchange; a TransportException skips the pause.
				Thread.sleep(requestDelay);
			} catch (TransportException e) {
				logger.error("Errore durante la lettura dati", e);

				// A transport failure on one variable doesn't stop the loop: the list, variable
				// and request time go to setNullDeviceDataIfNone, and the remaining variables are
				// still read.
				ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, v, requestDate);
			}
		}
		return returnData;
	}

}

/*
 * Reads a robot's data over MQTT. init builds a client from the port settings, connects it,
 * installs a fresh callback and subscribes to seven topics named after the device's IP address.
 * readData turns the callback's buffered readings, alarms and status into DeviceData for each
 * configured variable, and cleanup then drops what was read. readData needs a successful init
 * first, since it uses the callback that init installs.
 */
package com.dranomex.weblogger.protocol.smartrob.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.smartob.jsonclasses.Alarm;
import com.dranomex.weblogger.protocol.smartob.jsonclasses.RawData;
import com.dranomex.weblogger.protocol.smartrob.callback.MySmartrobServiceCallback;
import com.dranomex.weblogger.protocol.smartrob.schema.xmod.SmartrobVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartrobProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory
			.getLogger(SmartrobProtocolController.class);
	private SmartrobService smartrobService;
	private MqttConnectOptions options = null;
	private MySmartrobServiceCallback callback;
	private String robotId;
	DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
	private List<String> topicsToSubscribe = null;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	public SmartrobProtocolController(Port portSettings, Device device,
			int requestDelay) {
		super(portSettings, device, requestDelay);
		this.robotId = device.getConfig().getIpAddress().replace(".", "_");
		topicsToSubscribe = new ArrayList<>();
		// The same seven topics the callback matches on; the two lists must stay in step.
		topicsToSubscribe.add("comau/smartrob/" + robotId + "/data/cu");
		topicsToSubscribe.add("comau/smartrob/" + robotId + "/data/si");
		topicsToSubscribe.add("comau/smartrob/" + robotId + "/data/awg");
		topicsToSubscribe.add("comau/smartrob/" + robotId + "/data/swg");
		topicsToSubscribe.add("comau/smartrob/" + robotId + "/data/sg");
		topicsToSubscribe.add("comau/smartrob/" + robotId + "/data/alarms");
		topicsToSubscribe.add("comau/smartrob/" + robotId + "/status");
	}

	
	private SmartrobService createService() throws Exception {
		MqttPort port = (MqttPort) portSettings;
		smartrobService = new SmartrobService();
		smartrobService
				.init(port.getTcpAddress().contains("tcp://") ? port
						.getTcpAddress() : "tcp://" + port.getTcpAddress()
						+ ":" + port.getServicePort());
		// Credentials are used only if a user name or password is set; the stored password is
		// decrypted before it is handed to the client.
		if (!StringUtils.isEmpty(port.getUserName())
				|| !StringUtils.isEmpty(port.getPassword())) {
			options = new MqttConnectOptions();
			options.setUserName(port.getUserName());
			String password = port.getPassword();
			options.setPassword(!StringUtils.isEmpty(password) ? crypter.decrypt(password).toCharArray() : null);
		}

		return smartrobService;
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			// TODO Inizializza nuovo service se non presente
			if (smartrobService == null) {
				smartrobService = createService();
			}

			if (!smartrobService.isConnected()) {
				// TODO connessione
				if (options != null) {
					smartrobService.connect(options);
				} else {
					smartrobService.connect();
				}

				// Each new connection gets a fresh callback, so data buffered by the previous one
				// is dropped. It is set before subscribing, so retained messages are not lost.
				callback = new MySmartrobServiceCallback(robotId);
				smartrobService.setCallBack(callback);

				// TODO subscribe topics
				smartrobService.subscribeMoreTopics(topicsToSubscribe);
			}

		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			// Discarding both makes the next init build a new client instead of reusing one that
			// failed.
			smartrobService = null;
			callback = null;
			throw new ProtocolInitException(e);
		}

	}

	@Override
	public void cleanup() {// TODO Pulisci la callback per il prossimo messaggio
		// Dropping what readData took means hasNewMessages() reports only messages not read yet.
		if (callback != null) {
			callback.clearAll();
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead)
			throws IOException, InterruptedException {

		List<DeviceData> returnData = new ArrayList<DeviceData>();

		// TODO Controlla se la callback ha ricevuto dati

		if (callback.hasNewMessages()) {
			// Legge la configurazione delle variabili

			for (Variable variable : variablesToRead) {
				SmartrobVariable var = (SmartrobVariable) variable;
				String value = null;
				Date date = null;

				// Types are matched ignoring case; an unknown type leaves value null, so that
				// variable adds nothing.
				switch (var.getType().toUpperCase()) {
				case "RAW_DATA":
					// Every getraw_data_messages call takes a new snapshot and records it as read,
					// so what clearAll removes is whatever the last call saw.
					if (callback.getraw_data_messages().containsKey(
							var.getTagName())) {
						value = callback.getraw_data_messages().get(var.getTagName()).getValue();
						// set della data in caso di metadato
						try {
							// If the reading's timestamp can't become a Date, the current time is
							// used.
							date = new Date(callback.getraw_data_messages().get(var.getTagName()).getTs());

						} catch (Exception e) {
							date = new Date();
						}
					}
					break;
				case "ALARM":
					// idx counts from the newest alarm and starts at 1: with 5 alarms, idx 1 gives
					// element 4, the latest, and idx 5 gives element 0. Each getalarm_messages
					// call records the current size as read.
					if (!callback.getalarm_messages().isEmpty()
							&& var.getIdx() != null && var.getIdx() > 0
							&& var.getIdx() <= callback.getalarm_messages().size()) {
						int size = callback.getalarm_messages().size();
						
						switch (var.getTagName().toUpperCase()) {
						case "TS":
							value = "" + callback.getalarm_messages().get(size - var.getIdx()).getTs();
							break;
						case "NUM":
							value = "" + callback.getalarm_messages().get(size - var.getIdx()).getNum();
							break;
						case "COD":
							value = "" + callback.getalarm_messages().get(size - var.getIdx()).getCod();
							break;
						case "SEV":
							value = "" + callback.getalarm_messages().get(size - var.getIdx()).getSev();
							break;
						case "MSG":
							value = "" + callback.getalarm_messages().get(size - var.getIdx()).getMsg();
							break;
						case "STATE":
							value = "" + callback.getalarm_messages().get(size - var.getIdx()).getState();
							break;
						}

						try {
							date = new Date(callback.getalarm_messages().get(size - var.getIdx()).getTs());
						} catch (Exception e) {
							date = new Date();
						}

					}
					break;
				case "STATUS":
					// getstatus marks the status as read, which lets clearAll drop it afterwards.
					if (callback.getstatus() != null) {
						switch (var.getTagName().toUpperCase()) {
						case "WT":
							value = callback.getstatus().getWt();
							break;
						case "STATUS":
							value = callback.getstatus().getStatus();
							break;
						case "VERSION":
							value = callback.getstatus().getVersion();
							break;
						}
						

						try {
							// The timestamp may come with quotes, which are removed before parsing
							// it as epoch milliseconds; a missing or unparseable value falls back
							// to the current time.
							date = new Date(Long.parseLong(callback
									.getstatus().getTs().replace("\"", "")));
							} catch (Exception e) {
							date = new Date();
							}
					}
					 
					break;
				}
				

				//Aggiunta del valore nella lista
				if (value != null) {
					// Boolean is true only for "true", ignoring case; a value that isn't a number
					// makes BigDecimal throw NumberFormatException, which leaves readData.
					switch (var.getReturnDataType()) {

					case BOOLEAN:
						returnData.add(new DeviceData(var.getVariableId(), date,
								new Boolean(value)));
						break;
					case NUMERIC:
						returnData.add(new DeviceData(var.getVariableId(), date,
								new BigDecimal(value)));
						break;
					case STRING:
						returnData.add(new DeviceData(var.getVariableId(), date,
								value));
						break;
					}
				}
			}
		}
		// Empty when the callback holds no messages or no variable matched.
		return returnData;
	}

	@Override
	public void shutdown() {
		if (smartrobService != null) {
			try {
				// The service object is kept, so the next init finds it disconnected and connects
				// it again with a fresh callback.
				smartrobService.disconnect();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}

	@Override
	public void onWebloggerRestart() {
		shutdown();

	}

}

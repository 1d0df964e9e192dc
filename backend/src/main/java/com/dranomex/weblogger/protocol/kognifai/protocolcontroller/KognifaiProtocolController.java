/*
 * Polls values of Kognifai time series delivered over MQTT and turns them into device data for the
 * poller. Calls must come in order. The first readData only records each variable's topic and
 * clears the first-cycle flag, and init does nothing until then. Later init calls build the
 * service, connect with optional credentials, subscribe to the recorded topics and install a
 * callback that fills the shared map. Each following readData takes and removes the values whose
 * key matches a variable's tag.
 */
package com.dranomex.weblogger.protocol.kognifai.protocolcontroller;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.kognifai.callback.MyKognifaiServiceCallback;
import com.dranomex.weblogger.protocol.kognifai.schema.xmod.KognifaiVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KognifaiProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory.getLogger(KognifaiProtocolController.class);
	private KognifaiService kognifaiService;
	private MqttConnectOptions options = null;
	private MyKognifaiServiceCallback callback;
	private boolean isFirstCycle = true;
	/**
	 * The callback writes into this map; both sides lock on the map itself when adding or taking
	 * entries.
	 */
	private HashMap<String, Double> hash_messages;
	private List<String> topicsToSubscribe = null;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	public KognifaiProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.topicsToSubscribe = new ArrayList<String>();
		this.hash_messages = new HashMap<String, Double>();
	}

	private KognifaiService createService() throws Exception {
		MqttPort port = (MqttPort) portSettings;
		this.kognifaiService = new KognifaiService();

		String serviceIp = port.getTcpAddress().contains("tcp://") ? port.getTcpAddress()
				: "tcp://" + port.getTcpAddress() + ":" + port.getServicePort();
		this.kognifaiService.init(serviceIp);

		// Options are built only when a user name or password is set; the stored password is
		// decrypted before use, and an empty one is passed as null.
		if (!StringUtils.isEmpty(port.getUserName()) || !StringUtils.isEmpty(port.getPassword())) {
			this.options = new MqttConnectOptions();
			this.options.setUserName(port.getUserName());
			String password = port.getPassword();
			this.options.setPassword((!StringUtils.isEmpty(password)) ? crypter.decrypt(password).toCharArray() : null);
		}
		return this.kognifaiService;
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			if (!this.isFirstCycle) {
				if (this.kognifaiService == null) {
					this.kognifaiService = createService();
				}

				// This step runs only when the client is not connected, so after shutdown the next
				// init reconnects the same client, subscribes again and installs a fresh callback
				// over the same map.
				if (!this.kognifaiService.isConnected()) {
					// Connetto al service MQTT
					if (this.options != null) {
						this.kognifaiService.connect(this.options);
					} else {
						this.kognifaiService.connect();
					}

					// Aggiungo la sottoscrizione ai topic salvati al primo ciclo
					this.kognifaiService.subscribeMoreTopics(this.topicsToSubscribe);

					// Imposto la callback sul client
					this.callback = new MyKognifaiServiceCallback(this.hash_messages);
					this.kognifaiService.setCallBack(callback);
				}
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			// Dropping the service and the callback makes the next init rebuild the client from
			// the port settings.
			this.kognifaiService = null;
			this.callback = null;
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		// Empties the shared map, discarding values the next readData would have returned.
		if (this.callback != null)
			this.callback.clearAll();
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<>();

		// Primo ciclo: raccoglie i topic da sottoscrivere senza lettura
		if (this.isFirstCycle) {
			this.isFirstCycle = false;
			// Aggiungo topic alla sottoscrizione in memoria per i prossimi cicli
			for (Variable variable : variablesToRead) {
				// Topics are collected only on this first cycle, without duplicates; each variable
				// must be a KognifaiVariable or the cast throws.
				KognifaiVariable var = (KognifaiVariable) variable;
				if (!this.topicsToSubscribe.contains(var.getTopic())) {
					this.topicsToSubscribe.add(var.getTopic());
				}
			}
			return returnData;

		} else if (this.hash_messages.isEmpty()) {
			return returnData;
		}

		for (Variable variable : variablesToRead) {
			KognifaiVariable var = (KognifaiVariable) variable;

			String value = null;
			// Each value is stamped with the time of this read, not with the message timestamp.
			Date date = new Date();
			synchronized (this.hash_messages) {
				if (this.hash_messages.containsKey(var.getTag())) {
					// The value is removed as it is taken, so each received value is returned
					// once; a Double of 21.5 becomes the string 21.5 before conversion.
					value = this.hash_messages.get(var.getTag()).toString();
					this.hash_messages.remove(var.getTag());
				}
			}

			if (value != null) {
				switch (variable.getReturnDataType()) {
				case BOOLEAN:
					returnData.add(new DeviceData(variable.getVariableId(), date, new Boolean(value)));
					break;

				case NUMERIC:
					returnData.add(new DeviceData(variable.getVariableId(), date, new BigDecimal(value)));
					break;

				case STRING:
					returnData.add(new DeviceData(variable.getVariableId(), date, value));
					break;
				// Other return types produce nothing, and their value is already gone from the
				// map.
				default:

				}
			}
		}

		return returnData;
	}

	@Override
	public void shutdown() {
		if (this.kognifaiService != null)
			try {
				this.kognifaiService.disconnect();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
	}

	@Override
	public void onWebloggerRestart() {
		this.shutdown();
	}
}

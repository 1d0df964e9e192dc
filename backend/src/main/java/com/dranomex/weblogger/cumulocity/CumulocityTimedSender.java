/*
 * Pushes readable variable values from the weblogger to a Cumulocity broker over MQTT, with run()
 * meant to be called repeatedly. Each call reconnects if needed and, until it has succeeded once,
 * sends the init sequence: main device, child devices, operations, expected interval and variable
 * configuration. It then reads each authorized variable from DataBuffer and sends a managed-object
 * update for it straight away. It also builds SmartREST lines that are queued per device in chunks
 * of 30, notifying observers after each queued chunk. The disposed, initializationDone and
 * lastValues fields are shared between these steps, and dispose() ends the init retry loop.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.messageCompilers.VariablesConfigCompiler;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.VariablesConfigurationMessage;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.services.mqtt.MqttMessageBuilder;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.apache.commons.collections4.ListUtils;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che gestisce tutti gli aspetti necessari all'invio dei messaggi dal weblogger al broker Cumulocity.
 * I messaggi di telemetria vengono accodati in blocchi di al massimo 30 variabili.
 *
 */
public class CumulocityTimedSender extends Observable implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(CumulocityTimedSender.class);

	private CumulocityEventSender eventNotificationsSender;
	private CumulocityAlarmSender alarmNotificationsSender;
	private CumulocityMqttServiceConfiguration config;
	private CumulocityBrokerSender sender;
	/**
	 * Becomes true only after one whole init pass completes; run() sends no telemetry before that.
	 */
	private boolean initializationDone = false;
	/**
	 * Checked by the retry loop in sendInitializationMessages, so dispose() can end a loop that
	 * keeps failing.
	 */
	private boolean disposed = false;
	/**
	 * Computed once in the constructor from the readables list, so it is fixed for the life of
	 * this sender.
	 */
	private Set<Integer> devicesInvolved;

	private XvarService xvar = WebLoggerRegistry.get(XvarService.class);
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	/**
	 * Last value seen per global id, read and written only when saver telemetry is enabled.
	 */
	private Map<String, Object> lastValues;

	private static String INIT_MESSAGES_DESTINATION_TOPIC = "s/us";
	/**
	 * Per-device topic: with system name WL and device 5 the topic is "s/us/WL_5".
	 */
	private static String TELEMETRY_DESTINATION_TOPIC = "s/us/" + SystemUtils.getSystemName() + "_%s";
	private static String DEVICE_CREATION_PAYLOAD = "100,DranomexGW_" + SystemUtils.getSystemName() + "_%s,DranomexGW";
	private static String CHILD_DEVICE_CREATION_PAYLOAD = "101," + SystemUtils.getSystemName() + "_%s,\"%s\",\"%s\"\r\n";
	private static String SET_AVAILABLE_OPS_PAYLOAD = "114,c8y_Command,c8y_Configuration\r\n";
	private static String SET_EXPECTED_MESSAGE_INTERVAL = "117,%d\r\n";
	private static String STRING_VARIABLES_PAYLOAD = "400,%s,\"%s\",%s\r\n";
	/**
	 * The five arguments are description, unit, value, unit again, and timestamp.
	 */
	private static String NUM_BOOL_VARIABLES_PAYLOAD = "200,%s,%s,%s,%s,%s\r\n";
	
	/**
	 * Uses the same systemName_deviceId suffix as the telemetry topic.
	 */
	protected static String MANAGED_OBJECT = "inventory/managedObjects/update/" + SystemUtils.getSystemName() + "_%s";

	/**
	 * Istanzia l'oggetto.
	 * 
	 * @param config
	 *            configurazione del servizio per cui lavora.
	 * @throws Exception
	 */
	public CumulocityTimedSender(CumulocityMqttServiceConfiguration config) throws Exception {
		this.config = config;
		try {
			// crea l'oggetto sender del broker.
			sender = new CumulocityBrokerSender(config);
			sender.addObservable(this);
		} catch (Exception e) {
			logger.error("Problems creating broker for config " + config.getServiceId() + ": " + e.getMessage());
			throw e;
		}
		// ottiene il set di devici coinvolti
		devicesInvolved = getInvolvedDevices(config.getAuthorizationSet().getReadablesList());
		lastValues = new HashMap<>();
	}

	private void send(MqttMsg msg) throws MqttPersistenceException, MqttException {
		sender.sendMessageDirectly(msg);
	}

	/**
	 * Reconnects, then tries init, then sends telemetry. Errors on single variables or chunks are
	 * logged and do not stop the rest.
	 */
	@Override
	public void run() {
		// se il broker è scollegato prova a collegarlo prima di ogni operazione.
		if (!sender.isConnected())
			sender.connect();
		// se non ha ancora fatto le init information le fa...
		if (!initializationDone) {
			// Blocks until init succeeds or dispose() is called, or returns early on interrupt
			// with initializationDone still false.
			sendInitializationMessages();
		} // se le ha fatte comincia a mandare i messaggi.
		// This is a separate check, not an else, so telemetry starts in the same call in which
		// init succeeded.
		if (initializationDone) {
			// The alarm and event senders are created lazily, once, after init.
			if (alarmNotificationsSender == null)
				alarmNotificationsSender = new CumulocityAlarmSender(sender, config);
			if (eventNotificationsSender == null)
				eventNotificationsSender = new CumulocityEventSender(sender, config);
			for (Integer devId : devicesInvolved) {
				List<String> messagesToBeSent = new ArrayList<>();
				// A device that no longer exists leaves messagesToBeSent empty, so nothing is
				// queued for it.
				if (xcfg.deviceExists(devId)) {
					for (Item item : xvar.getItems(devId, true)) {
						// Items of the device are filtered again against the readables list, so
						// unauthorized variables of an involved device are skipped.
						if (config.getAuthorizationSet().getReadablesList().contains(GlobalIdUtil.createGlobalId(devId, item.getXvarElement().getVariableId()))) {
							try {
								String globalId = item.getXvarElement().getGlobalId();
								Data dataBufferValue = DataBuffer.getInstance().getData(globalId);
								// Values without quality are not sent at all, neither as telemetry
								// nor as a managed-object update.
								if (dataBufferValue.isQuality()) {
									// With saver telemetry on, dataIsChanged also records the
									// current value. It runs only in that mode because of
									// short-circuit evaluation.
									if (!config.isSaverTelemetry() || (config.isSaverTelemetry() && dataIsChanged(globalId, dataBufferValue))) {
										ReturnDataType returnType = xmod.getVariable(xcfg.getDeviceXmodKey(item.getXvarElement().getDeviceId()), item.getXvarElement().getVariableId()).getReturnDataType();
										// la descrizione va messa tra virgolette.
										String description = "\"" + item.getXvarElement().getDescription() + "\"";
										// Falls back to "na" when the variable has no engineering
										// unit.
										String measUnit = (xmod.getVariable(xcfg.getDeviceXmodKey(item.getXvarElement().getDeviceId()),
												item.getXvarElement().getVariableId())).getEngUnit() != null
														? xmod.getVariable(xcfg.getDeviceXmodKey(item.getXvarElement().getDeviceId()), item.getXvarElement().getVariableId()).getEngUnit()
														: "na";
										// ISO 8601 with milliseconds and a zone offset such as
										// +01:00, based on the last valid update time.
										String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(dataBufferValue.getLastValidUpdateTime());
										String value = "";
										if ((returnType.compareTo(ReturnDataType.NUMERIC) == 0)) {
											value = dataBufferValue.getValue().toString();
										} else if (returnType.compareTo(ReturnDataType.BOOLEAN) == 0) {
											// Any value other than "true" in any case becomes "0",
											// including a null value, which String.valueOf turns
											// into "null".
											value = String.valueOf(dataBufferValue.getValue()).equalsIgnoreCase("true") ? "1" : "0";
										} else {
											value = dataBufferValue.getValue().toString();
										}
										// Only STRING returns use the 400 line. NUMERIC, BOOLEAN
										// and every other type use the 200 line with a unit.
										if (returnType.compareTo(ReturnDataType.STRING) == 0) {
											messagesToBeSent.add(String.format(STRING_VARIABLES_PAYLOAD,
													description, value, ts));
											// The managed-object update is sent immediately for
											// each variable, outside the queued telemetry.
											send(packMessage(String.format(MANAGED_OBJECT, devId), managedObjectPayload(item.getXvarElement().getVariableId(), value)));
										} else {
											messagesToBeSent.add(
													String.format(NUM_BOOL_VARIABLES_PAYLOAD, description, measUnit, value, measUnit, ts));
											send(packMessage(String.format(MANAGED_OBJECT, devId), managedObjectPayload(item.getXvarElement().getVariableId(), value)));
										}
									}
								}
							} catch (Exception e) {
								logger.error(e.getMessage());
							}
						}
					}
				}
				// For example, 65 lines give chunks of 30, 30 and 5, each concatenated into one
				// payload. An empty list gives no chunk.
				for (List<String> splittedMessages : Lists.partition(messagesToBeSent, 30)) {
					// un messaggio con piu di 30 variabili viene spezzato in
					// diversi messaggi.
					StringBuilder finalPayload = new StringBuilder();
					for (String s : splittedMessages) {
						finalPayload.append(s);
					}
					try {
						sender.addMessageToQueue(packMessage(String.format(TELEMETRY_DESTINATION_TOPIC, devId.toString()), finalPayload.toString()));
						// Observable only notifies after setChanged, so observers hear once per
						// queued chunk.
						setChanged();
						notifyObservers();
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
				}
			}
		}
	}

	/*
	 * Crea il payload JSON {"<variableId>":"<value>"} con i caratteri
	 * speciali correttamente escapati.
	 */
	private String managedObjectPayload(Object variableId, String value) {
		// Gson escapes quotes and control characters in both the key and the value.
		JsonObject json = new JsonObject();
		json.addProperty(String.valueOf(variableId), value);
		return json.toString();
	}

	private boolean dataIsChanged(String globalId, Data data) {
		Object lastVal = lastValues.get(globalId);
		// The value counts as changed when no previous value exists, the current value is null, or
		// the two differ. For example, 3.0 after 3.0 gives false. The map is updated in every
		// case.
		boolean changed = (lastVal == null || data.getValue() == null || !lastVal.equals(data.getValue()));
		lastValues.put(globalId, data.getValue());
		return changed;
	}

	/**
	 * Procedura che manda i messaggi di inizializzazione necessari a cumulocity
	 * per capire i device di cui mandero' dati.
	 */
	private void sendInitializationMessages() {
		// Retries the whole sequence until it completes or the sender is disposed.
		while (!disposed && !initializationDone) {
			try {
				if (!sender.isConnected())
					sender.connect();
				// mi creo il device principale con il messaggio 100
				String payload = String.format(DEVICE_CREATION_PAYLOAD, config.getServiceId());
				// Creates the main device first, keyed by service id. Each init message is
				// followed by a pause.
				send(packMessage(INIT_MESSAGES_DESTINATION_TOPIC, payload));
				Thread.sleep(1000);
				// i device child li mando.
				for (Integer devId : devicesInvolved) {
					if (xcfg.deviceExists(devId)) {
						// Registers the device as a child, using its description and the device
						// category from its xmod key.
						payload = String.format(CHILD_DEVICE_CREATION_PAYLOAD, devId.toString(), xcfg.getDevice(devId).getDescription(), xmod.getDeviceCategory(xcfg.getDeviceXmodKey(devId)));
						send(packMessage(INIT_MESSAGES_DESTINATION_TOPIC, payload));
						Thread.sleep(1000);
						send(packMessage(String.format(TELEMETRY_DESTINATION_TOPIC, devId.toString()), SET_AVAILABLE_OPS_PAYLOAD));
						Thread.sleep(1000);
						// The interval is in whole minutes plus two. For example, logTimeDelay
						// 300000 ms gives 5 + 2 = 7, and 90000 ms gives 1 + 2 = 3 because of
						// integer division.
						send(packMessage(String.format(TELEMETRY_DESTINATION_TOPIC, devId.toString()), String.format(SET_EXPECTED_MESSAGE_INTERVAL, (config.getLogTimeDelay() / 1000 / 60 + 2))));
						Thread.sleep(1000);
						// invia la configurazione delle variabili del device in blocchi da 30.
						List<Integer> devIds = new ArrayList<>();
						devIds.add(devId);
						// A synthetic CONFIG request for just this device, so
						// VariablesConfigCompiler returns only its variable list.
						ReceivableMessageNumerical fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.DEVICES, ReceivableMessage.Operations.CONFIG, devIds, null, null, null, null, null, null);
						ISendableMessage sendable = new VariablesConfigCompiler(config).getCompiledMessage(fakeMess);
						// The result is cast to VariablesConfigurationMessage and split into
						// chunks of 30 variables.
						List<List<VariableBean>> splitted = ListUtils.partition(((VariablesConfigurationMessage) sendable).getVarConfigList(), 30);
						Date date = new Date();
						for (int i = 1; i <= splitted.size(); i++) {
							// Chunks are numbered from 1, and all chunks of one device share the
							// same timestamp.
							CumulocityConfigBean bean = new CumulocityConfigBean(i, splitted.get(i - 1), date.getTime());
							try {
								payload = new Gson().toJson(bean);
								// A failed chunk is logged and the remaining chunks are still
								// sent.
								send(packMessage(String.format(MANAGED_OBJECT, devId), payload));
							} catch (Exception e) {
								logger.error(e.getMessage());
							}
							Thread.sleep(500);
						}
					}
				}
				// Reached only if no exception escaped the pass. Otherwise the next attempt
				// restarts from the main device message and resends earlier ones.
				initializationDone = true;
			} catch (Exception e) {
				logger.error(e.getMessage());
				// pausa prima di riprovare, per non ciclare senza sosta a broker irraggiungibile
				try {
					// On interrupt, the flag is restored and the method returns, leaving init
					// undone for the next run().
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * Returns null if building the message throws, so callers receive null instead of an
	 * exception.
	 */
	protected MqttMsg packMessage(String topic, String payload) {
		try {
			return MqttMessageBuilder.builder().setServiceId(config.getServiceId()).setTopic(topic).setCreationDate(new Date()).setIsCommand(false)
					.setMessage(payload.toString()).build();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Trova l'insieme dei device coinvolti in una configurazione di servizo.
	 * 
	 * @param variables
	 *            configurazioni delle variabili del servizio
	 * @return un insieme senza ripetizioni dei device coinvolti.
	 */
	private Set<Integer> getInvolvedDevices(List<String> variables) {
		// The HashSet drops repeats. For example, readables of device 5 twice and device 7 once
		// give {5, 7}.
		Set<Integer> devices = new HashSet<>();
		for (String glbId : variables) {
			devices.add(GlobalIdUtil.getDeviceId(glbId));
		}
		return devices;
	}

	/*
	 * la dispose() causa il dispose di tutti gli altri oggetti inizializzati in
	 * questo sender.
	 */
	public void dispose() {
		// Set first, so a concurrent init loop stops at its next check.
		disposed = true;
		if (eventNotificationsSender != null) {
			eventNotificationsSender.dispose();
		}
		if (alarmNotificationsSender != null) {
			alarmNotificationsSender.dispose();
		}
		// The broker sender is disposed last, after the senders that were given it.
		sender.dispose();
	}

	public CumulocityMqttServiceConfiguration getConfig() {
		return config;
	}
}

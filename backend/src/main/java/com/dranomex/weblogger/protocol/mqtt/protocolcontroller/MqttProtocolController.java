/*
 * Reads device variables from an MQTT broker: subscribed topics deliver messages into a callback,
 * and each poll turns the latest message per topic into timestamped device data. The first
 * readData call only prepares copies of the variables with placeholders substituted and collects
 * their topics, then marks the controller ready and returns nothing; init does nothing until that
 * has happened. After that, init builds the client, connects with optional credentials, installs
 * the callback and subscribes all topics, rebuilding all of it when the callback reports a lost
 * connection.
 */
package com.dranomex.weblogger.protocol.mqtt.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.mqtt.callback.MyMqttServiceCallback;
import com.dranomex.weblogger.protocol.mqtt.schema.xmod.Identifier;
import com.dranomex.weblogger.protocol.mqtt.schema.xmod.MqttVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.PlaceholderEntry;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(MqttProtocolController.class);

	private MqttService mqttService;
	private MqttConnectOptions options = null;
	private MyMqttServiceCallback callback;
	private int qos = 1;
	DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
	private List<PlaceholderEntry> placeholdersList;
	private List<Variable> variablesWithoutPlaceholder;
	/**
	 * Stays null until the first readData call gathers the topics.
	 */
	private Set<String> topicsToSubscribe = null;
	/**
	 * False until the first readData call has prepared the variables; init builds no client before
	 * that.
	 */
	private boolean topicSubscribedChecked = false;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	public MqttProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.placeholdersList = device.getConfig().getPlaceholderEntry();
		// A configured QoS replaces the field's initial 1; without one, 0 is used.
		qos = device.getConfig().getMqttQos() != null ? device.getConfig().getMqttQos() : 0;
	}

	private MqttService createService() throws Exception {
		MqttPort port = (MqttPort) portSettings;
		mqttService = new MqttService(qos);
		topicSubscribedChecked = true;
		mqttService.init(port.getTcpAddress().contains("tcp://") ? port.getTcpAddress() : "tcp://" + port.getTcpAddress() + ":" + port.getServicePort());
		// Options are built only when a user name or password is set; otherwise options stays null
		// and init connects without them. A stored password is decrypted before use, and an empty
		// one is passed as null.
		if(!StringUtils.isEmpty(port.getUserName()) || !StringUtils.isEmpty(port.getPassword())) {
			options = new MqttConnectOptions();
			options.setUserName(port.getUserName());
			String password = port.getPassword();
			options.setPassword(!StringUtils.isEmpty(password) ? crypter.decrypt(password).toCharArray() : null);
		}
		return mqttService;
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			// After the callback has seen the connection drop, the old client is disconnected,
			// with errors only logged, and discarded, so the code below builds and subscribes a
			// new one.
			if (callback != null && callback.isSetFailure()) {
				try {
					mqttService.disconnect();
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
				mqttService = null;
			}
			if (mqttService != null) {
				return;
			}
			// Before the first readData call no topics are known, so init returns without
			// connecting.
			if (topicSubscribedChecked) {
				try {
					mqttService = createService();
					if (!mqttService.isConnected()) {
						if (options != null) {
							mqttService.connect(options);
						} else {
							mqttService.connect();
						}
						// Installs a fresh callback, which also starts with no failure and no stored
						// messages, before subscribing to all gathered topics in one call, so the
						// retained messages the broker sends on subscription are not lost.
						callback = new MyMqttServiceCallback();
						mqttService.setCallBack(callback);
						mqttService.subscribeMoreTopics(topicsToSubscribe);
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
					// Dropping the half-built service lets the next init call retry from scratch.
					mqttService = null;
					throw new ProtocolInitException(e);
				}				
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		if(!topicSubscribedChecked) {
			// Copies are made so the placeholder substitution rewrites topic names and QoS and
			// value identifiers on the copies rather than on the caller's variables; the result is
			// kept and reused afterwards.
			variablesWithoutPlaceholder = variablesWithoutPlaceholder != null ? variablesWithoutPlaceholder : checkForPlaceHolderSobstitution(cloneMqttVariablesList(variablesToRead), placeholdersList);
			topicsToSubscribe = getTopicsToSubscribe(variablesWithoutPlaceholder);
			topicSubscribedChecked = true;
			// This preparing call yields no data even when the variables list is not empty.
			return returnData;
		}
		// Variables passed to later calls are ignored; the prepared copies from the first call are
		// iterated instead.
		for(Variable variable : variablesWithoutPlaceholder) {
			MqttVariable var = (MqttVariable)variable;
			Object dataValue = null;
			// Any exception in this block, whether from the buffer lookup, JSON parsing, the
			// Groovy command or the conversion, skips only this variable and the loop goes on.
			try {
				dataValue=buffer.getData(GlobalIdUtil.createGlobalId(deviceConfig.getDeviceId(), var.getVariableId())).getValue();

				parseVarIdentifier(var.getIdentifier());
				// Until the broker has delivered at least one message, no variable produces data.
				if(callback != null && callback.getLastMessages() != null && !callback.getLastMessages().isEmpty()) {
					// Messages are looked up by the exact topic name after placeholder
					// substitution, and the latest one is used again on every poll until a newer
					// message replaces it.
					String message = callback.getLastMessages().get(var.getTopicName());
					if(!StringUtils.isEmpty(message)) {
						Object value = null;
						// gestione comandi
						if(!StringUtils.isEmpty(var.getCommand())) {
							// The command is a Groovy script that sees the parsed JSON as the
							// variable mqtt and whose result becomes the value; e.g. message
							// {"t":"21.5"} with command mqtt.get('t').getAsString() yields "21.5",
							// which NUMERIC turns into 21.5.
							JsonElement mqtt = new JsonParser().parse(message);
							Binding binding = new Binding();
							binding.setVariable("mqtt", mqtt);
							GroovyShell shell = new GroovyShell(binding);
							value = shell.evaluate(var.getCommand());			
						} else {
							value = message;
						}
						if(value != null) {
							// Each value is stamped with the time of this poll, not the arrival
							// time of the message. BOOLEAN is true only for the text true in any
							// case, so a payload of 1 gives false; non-numeric text under NUMERIC
							// throws and the variable is skipped.
							switch(var.getReturnDataType()) {
							case NUMERIC:
								returnData.add(new DeviceData(var.getVariableId(), new Date(), new BigDecimal(value.toString())));
								break;
							case BOOLEAN:
								returnData.add(new DeviceData(var.getVariableId(), new Date(), new Boolean(value.toString())));
								break;
							case STRING:
								returnData.add(new DeviceData(var.getVariableId(), new Date(), value.toString()));
								break;
							}
						}
					}	
				}
			} catch (Exception e) {
				// Failures are printed to standard output, not to the logger.
				System.out.println(e.getMessage());
			}
		}
		return returnData;
	}
	
	@SuppressWarnings("unused")
	private Object getTypedObject(String value, ReturnDataType returnType) {
		if(!StringUtils.isEmpty(value)) {
			if(returnType.compareTo(ReturnDataType.BOOLEAN)==0) {
				if(value.equalsIgnoreCase("false") || value.equalsIgnoreCase("0"))
					return Boolean.FALSE;
				else
					return Boolean.TRUE;
			} else if(returnType.compareTo(ReturnDataType.NUMERIC)==0) {
				try {
					return new BigDecimal(value);
				} catch (Exception e) {
					// valore non numerico: restituito come stringa
				}			
			}
		}
		return value;
	}

	@SuppressWarnings("unused")
	private boolean compareIdentifier(Map<String, String> identifierMap, JsonElement jsonMessage) {
		if (identifierMap == null || identifierMap.isEmpty()) {
			return true;
		} else {
			for(String key : identifierMap.keySet()) {
				JsonElement value = jsonMessage.getAsJsonObject().get(key);
				if(value == null || !value.getAsString().equals(identifierMap.get(key))) {
					return false; // non è corretto l'identifier
				}
			}
		}
		return true;
	}

	private Map<String, String> parseVarIdentifier(List<Identifier> identifierList) {
		Map<String, String> toReturn = new HashMap<String, String>();
		if(identifierList == null || identifierList.isEmpty()) {
			return toReturn;
		}
		for(Identifier identifier : identifierList) {			
			String key = identifier.getValue().substring(0, identifier.getValue().indexOf("=")-1);
			String value = identifier.getValue().substring(0, identifier.getValue().indexOf("=")+1);
			toReturn.put(key, value);
		}
		return toReturn;
	}

	/**
	 * Collecting into a set means variables sharing a topic cause one subscription; a null or
	 * empty list gives an empty set.
	 */
	private Set<String> getTopicsToSubscribe(List<Variable> varList) {
		Set<String> topicsSet = new HashSet<String>();
		if(varList == null || varList.isEmpty()) {
			return topicsSet;
		}
		for(Variable v : varList) {
			MqttVariable var = (MqttVariable)v;
			topicsSet.add(var.getTopicName());
		}
		return topicsSet;
	}

	/**
	 * Without placeholders the list is returned unchanged; otherwise each variable's topic name,
	 * identifier values, QoS identifier and value identifier are rewritten in place.
	 */
	private List<Variable> checkForPlaceHolderSobstitution(List<Variable> varList, List<PlaceholderEntry> placeholders) {
		if(placeholders == null || placeholders.isEmpty()) {
			return varList;
		}
		Map<String,String> placeholdersMap = toPlaceholdersMap(placeholders);
		if(placeholdersMap != null && !placeholdersMap.isEmpty()) {
			for(Variable v : varList) {
				MqttVariable var = (MqttVariable) v;
				var.setTopicName(checkAndSobstitute(var.getTopicName(), placeholdersMap));
				List<Identifier> valueList = var.getIdentifier();
				if(valueList != null) {
					for(Identifier val : valueList) {
						val.setValue(checkAndSobstitute(val.getValue(), placeholdersMap));
					}
				}
				if(var.getQosIdentifier() != null) {
					var.setQosIdentifier(checkAndSobstitute(var.getQosIdentifier(), placeholdersMap));
				}
				if(var.getValueIdentifier() != null) {
					var.setValueIdentifier(checkAndSobstitute(var.getValueIdentifier(), placeholdersMap));
				}
			}
		}
		return varList;		
	}

	/**
	 * Replaces every occurrence of each placeholder key; e.g. with {site} mapped to plant1,
	 * {site}/temp becomes plant1/temp.
	 */
	private String checkAndSobstitute(String toCheck, Map<String, String> placeholdersMap) {
		for(String key : placeholdersMap.keySet()) {
			if(toCheck.contains(key)) {
				toCheck = toCheck.replace(key, placeholdersMap.get(key));
			}
		}
		return toCheck;
	}

	/**
	 * If two entries share a placeholder, the later one's value wins.
	 */
	private Map<String,String> toPlaceholdersMap(List<PlaceholderEntry> placeholders) {
		Map<String,String> map = new HashMap<String, String>();
		if(placeholders != null && !placeholders.isEmpty()) {
			for(PlaceholderEntry entry : placeholders) {
				map.put(entry.getPlaceholder(), entry.getConvertedValue());
			}			
		}
		return map;
	}

	/**
	 * Builds a new MqttVariable for each input by copying its fields one by one; the identifier
	 * list receives the same Identifier objects as the source.
	 */
	private List<Variable> cloneMqttVariablesList(List<Variable> toClone) {
		List<Variable> toReturn = new ArrayList<Variable>();
		if(toClone != null && !toClone.isEmpty()) {
			for(Variable v : toClone) {
				MqttVariable mqttVar = (MqttVariable) v;
				MqttVariable clone = new MqttVariable();
				clone.setAlarm(mqttVar.getAlarm());
				clone.setBlockId(mqttVar.getBlockId());
				clone.setCategory(mqttVar.getCategory());
				clone.setDecode(mqttVar.getDecode());
				clone.setDescription(mqttVar.getDescription());
				clone.setEngUnit(mqttVar.getEngUnit());
				if(mqttVar.getIdentifier() != null)
					clone.getIdentifier().addAll(mqttVar.getIdentifier());
				clone.setMaximum(mqttVar.getMaximum());
				clone.setMinimum(mqttVar.getMinimum());
				clone.setQosIdentifier(mqttVar.getQosIdentifier());
				clone.setReturnDataType(mqttVar.getReturnDataType());
				clone.setScale(mqttVar.getScale());
				clone.setTopicName(mqttVar.getTopicName());
				clone.setTotalizer(mqttVar.isTotalizer());
				clone.setValueIdentifier(mqttVar.getValueIdentifier());
				clone.setValueMask(mqttVar.getValueMask());
				clone.setVariableId(mqttVar.getVariableId());
				clone.setCommand(mqttVar.getCommand());
				toReturn.add(clone);
			}
		}		
		return toReturn;
	}

	@Override
	public void shutdown() {
		// Disconnect errors are only logged, and the service reference is kept.
		try {
			if (mqttService != null) mqttService.disconnect();
		} catch (MqttException e) {
			logger.error(e.getMessage());
		}
	}

	@Override
	public void onWebloggerRestart() {
		try {
			if (mqttService != null) mqttService.disconnect();
		} catch (MqttException e) {
			logger.error(e.getMessage());
		}
	}

}

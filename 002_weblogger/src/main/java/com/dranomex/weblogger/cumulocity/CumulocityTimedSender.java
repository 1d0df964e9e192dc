/*
 * Publishes device data for one service over MQTT on each call of run(). The constructor builds a
 * broker sender and the set of devices named in the readable list. The first run() blocks until
 * the gateway, each existing child device and its variable configuration have been sent, retrying
 * after failures. After that, telemetry lines are built from the data buffer, grouped 30 per
 * message and queued, with observers notified. dispose() ends initialization and releases all
 * senders.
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
import com.dranomex.weblogger.mqtt.beans.MqttMsg;
import com.dranomex.weblogger.mqttnew.MqttMessageBuilder;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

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

public class CumulocityTimedSender extends Observable implements Runnable {

	private final static Logger logger = LoggerFactory.getLogger(CumulocityTimedSender.class);
	
	/**
	 * Created lazily by run() once initialization is done, and disposed only if it was created.
	 */
	private CumulocityEventSender eventNotificationsSender;
	
	private CumulocityAlarmSender alarmNotificationsSender;
	
	private CumulocityMqttServiceConfiguration config;
	
	private CumulocityBrokerSender sender;
		
	/**
	 * Set only at the end of an initialization pass; while it is false, run() sends no telemetry.
	 */
	private boolean initializationDone = false;
	
	private boolean disposed = false;
	
	private Set<Integer> devicesInvolved;
	
	private XvarService xvar = WebLoggerRegistry.get(XvarService.class);
	
	private XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
	
	private XmodService xmod = WebLoggerRegistry.get(XmodService.class);
	
	/**
	 * Last value sent for each global id, used for the change check when saver telemetry is on.
	 */
	private Map<String, Object> lastValues;
	
	private static String INIT_MESSAGES_DESTINATION_TOPIC = "s/us";
	
	private static String TELEMETRY_DESTINATION_TOPIC = "s/us/"+SystemUtils.getSystemName()+"_%s";
	
	private static String DEVICE_CREATION_PAYLOAD = "100,DranomexGW_"+SystemUtils.getSystemName()+"_%s,DranomexGW";
	
	/**
	 * The placeholders take the device id, its description and its category; the trailing CR LF
	 * lets lines be joined into one payload.
	 */
	private static String CHILD_DEVICE_CREATION_PAYLOAD = "101,"+SystemUtils.getSystemName()+"_%s,\"%s\",\"%s\"\r\n";
	
	private static String SET_AVAILABLE_OPS_PAYLOAD = "114,c8y_Command,c8y_Configuration\r\n";
	
	private static String SET_EXPECTED_MESSAGE_INTERVAL = "117,%d\r\n";
	
	private static String STRING_VARIABLES_PAYLOAD = "400,%s,\"%s\",%s\r\n";
	
	private static String NUM_BOOL_VARIABLES_PAYLOAD = "200,%s,%s,%s,%s,%s\r\n";
	
	/**
	 * Filled with a device id; receives the per-variable JSON updates and the variable
	 * configuration beans.
	 */
	protected static String MANAGED_OBJECT = "inventory/managedObjects/update/"+SystemUtils.getSystemName()+"_%s"; 

	public CumulocityTimedSender(CumulocityMqttServiceConfiguration config) throws Exception {
		
		this.config = config;

		try {
			sender = new CumulocityBrokerSender(config);
			sender.addObservable(this);
		}
		catch(Exception e) {
			logger.error("Problems creating broker for config "+ config.getServiceId()+": "+e.getMessage());
			throw e;
		}
		
		// Devices are computed once, so later changes to the readable list add no devices here.
		devicesInvolved = getInvolvedDevices(config.getAuthorizationSet().getReadablesList());
		
		this.lastValues = new HashMap<String, Object>();
	}
	
	private void send(MqttMsg msg)  throws MqttPersistenceException, MqttException {
		sender.sendMessageDirectly(msg);
	}

	/**
	 * This method sends, to cumulocity via broker, values of hub own variables and devices variables in which it is interested. 
	 */
	@Override
	public void run() {
		
		if(!sender.isConnected()) {
			sender.connect();
		}
		
		// On the first call this blocks, with pauses between steps, until initialization succeeds
		// or dispose() is called.
		if(!this.initializationDone) {
			sendInitializationMessages();
		}
		
		if(initializationDone) { //Sending telemetry messages
			
			if(this.alarmNotificationsSender == null) {
				alarmNotificationsSender = new CumulocityAlarmSender(sender, config);
			}
			if(this.eventNotificationsSender == null) {
				eventNotificationsSender = new CumulocityEventSender(sender, config);
			}
			
			/**
			 * For every device involved and if this device exists (this is done for avoid bad configuration)*/
			for(Integer devId : devicesInvolved) {
				
				List<String> messagesToBeSent = new ArrayList<String>();
				
				// An unconfigured device id is skipped and keeps an empty list, so no group is
				// queued for it.
				if(xcfg.deviceExists(devId)) {
					/**
					 * For every variable in xvar cache (needed for variable profile id) of current device*/
					for(Item item : xvar.getItems(devId, true)) {
						
						/**
						 * Check if current variable is readable
						 */
						if(config.getAuthorizationSet().getReadablesList().contains(GlobalIdUtil.createGlobalId(devId, item.getXvarElement().getVariableId()))) {
							
							// A value is sent only if its buffer entry has good quality and, when
							// saver telemetry is on, differs from the last value sent; a failure
							// on one variable is logged and the loop moves to the next.
							try {
								
								String globalId = item.getXvarElement().getGlobalId();
								
								/**
								 * Retrieve current data
								 */
								Data dataBufferValue = DataBuffer.getInstance().getData(globalId);
								
								/**
								 * Check if current data is valid and changed
								 */
								if(dataBufferValue.isQuality() && (!config.isSaverTelemetry() || (config.isSaverTelemetry() && dataIsChanged(globalId, dataBufferValue)))) {
									
									// The return type and unit come from the model via the
									// device's model key and the variable id; a missing unit
									// becomes na, and the timestamp is the last valid update in
									// ISO-8601 form with milliseconds and offset.
									ReturnDataType returnType = xmod.getVariable(xcfg.getDeviceXmodKey(item.getXvarElement().getDeviceId()), item.getXvarElement().getVariableId()).getReturnDataType();
									
									
									String description = "\""+item.getXvarElement().getDescription()+"\"";
									
									/**
									 * Set default unit of measure
									 */
									String measUnit = xmod.getVariable(xcfg.getDeviceXmodKey(item.getXvarElement().getDeviceId()), item.getXvarElement().getVariableId()).getEngUnit() != null 
											? xmod.getVariable(xcfg.getDeviceXmodKey(item.getXvarElement().getDeviceId()), item.getXvarElement().getVariableId()).getEngUnit() : "na";
									
									
									/**
									 * Define timestamp for current data
									 */
									String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(dataBufferValue.getLastValidUpdateTime());
									
									/**
									 * Define value of current data
									 */
									String value = "";
									
									// A boolean becomes 1 only when its text equals true in any
									// case, so TRUE gives 1, while false or null give 0; other
									// types use the value's text.
									if(returnType.compareTo(ReturnDataType.NUMERIC) == 0) {
										value = dataBufferValue.getValue().toString();
									}
									else if (returnType.compareTo(ReturnDataType.BOOLEAN) == 0) {
										value = String.valueOf(dataBufferValue.getValue()).equalsIgnoreCase("true") ? "1" : "0";
									}
									else {
										value = dataBufferValue.getValue().toString();
									}
									
									// String values use the quoted-text template; every other
									// type, boolean included, uses the template with unit, value,
									// unit and timestamp.
									if(returnType.compareTo(ReturnDataType.STRING) == 0) {
										messagesToBeSent.add(String.format(STRING_VARIABLES_PAYLOAD, description, value, ts));
										
										// Each value is also sent at once to the device's
										// managed-object topic as a one-field JSON object keyed by
										// the variable id.
										send(packMessage(String.format(MANAGED_OBJECT, devId), "{\""+item.getXvarElement().getVariableId()+"\":\""+value+"\"}"));
									}
									else { // Boolean included
										messagesToBeSent.add(String.format(NUM_BOOL_VARIABLES_PAYLOAD, description, measUnit, value, measUnit, ts));
										
										send(packMessage(String.format(MANAGED_OBJECT, devId), "{\""+item.getXvarElement().getVariableId()+"\":\""+value+"\"}"));
									}
									
									// remember the sent value for the change check
									lastValues.put(globalId, dataBufferValue.getValue());
								}
								
							}
							catch(Exception e) {
								logger.error(e.getMessage());
							}
						}
					}
				}
				
				/**
				 * Send messages to broker
				 */
				for(List<String> splittedMessages : Lists.partition(messagesToBeSent, 30)) {
					
					// Each group of at most 30 lines is joined into one payload; 65 lines, for
					// example, give groups of 30, 30 and 5, so three messages are queued.
					StringBuilder finalPayload = new StringBuilder();
					
					for(String s : splittedMessages) {
						finalPayload.append(s);
					}
					
					try {
						// Queued on the broker sender rather than sent directly, unlike the
						// per-variable updates.
						sender.addMessageToQueue(packMessage(String.format(TELEMETRY_DESTINATION_TOPIC, devId.toString()), finalPayload.toString()));
						
						setChanged();
						notifyObservers();
							
					}catch(Exception e) {
						logger.error(e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * A value counts as changed when none was sent yet for the id, when it is null, or when
	 * equals() says it differs; 5 after 5 is unchanged.
	 */
	private boolean dataIsChanged(String globalId, Data data) {
		Object lastVal = this.lastValues.get(globalId);
		return lastVal == null || data.getValue() == null || !lastVal.equals(data.getValue());
	}

	/**
	 * 
	 * This method sends to broker the creation of the gateway device and its child devices (those in which there is an interest for fetching their variables).  
	 */
	private void sendInitializationMessages() {
		// Each failed attempt restarts from the gateway creation after a one-second pause, so
		// earlier steps may be sent again.
		while(!this.disposed && !initializationDone) {
			try {
				
				if(!sender.isConnected()) {
					sender.connect();
				}
				
				/**
				 * Create gateway device with the service id
				 */
				String payload = String.format(DEVICE_CREATION_PAYLOAD, config.getServiceId());
				
				send(packMessage(INIT_MESSAGES_DESTINATION_TOPIC, payload));
					
				Thread.sleep(1*1000);
				
				/**
				 * For each device involved, and if it exists
				 */
				for (Integer devId : devicesInvolved) {
					
					if(xcfg.deviceExists(devId)) {
					
						/**
						 * Create child device with device id, device description and device category
						 */
						payload = String.format(CHILD_DEVICE_CREATION_PAYLOAD, devId.toString(), xcfg.getDevice(devId).getDescription(), xmod.getDeviceCategory(xcfg.getDeviceXmodKey(devId)));
						
						send(packMessage(INIT_MESSAGES_DESTINATION_TOPIC, payload));
						
						Thread.sleep(1*1000);
						
						/**
						 * Send available operations
						 */
						send(packMessage(String.format(TELEMETRY_DESTINATION_TOPIC, devId.toString()), SET_AVAILABLE_OPS_PAYLOAD));
						Thread.sleep(1*1000);
						
						/**
						 * Set expected message interval
						 */
						send(packMessage(String.format(TELEMETRY_DESTINATION_TOPIC, devId.toString()), String.format(SET_EXPECTED_MESSAGE_INTERVAL, config.getLogTimeDelay()/1000/60+2)));
						
						// The interval is logTimeDelay in whole minutes plus two: 300000 ms gives
						// 5 + 2 = 7, and 90000 ms gives 1 + 2 = 3 by integer division.
						Thread.sleep(1*1000);
						
						List<Integer> devIds = new ArrayList<Integer>();
						devIds.add(devId);						
						
						// A config request for this single device lets the variables configuration
						// compiler produce its variable list; the unused fields are null.
						ReceivableMessageNumerical fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.DEVICES, ReceivableMessage.Operations.CONFIG, devIds, null, null, null, null, null, null);
						
						ISendableMessage sendable = new VariablesConfigCompiler(config).getCompiledMessage(fakeMess);
						
						/**
						 * Set configuration for current device variables
						 */
						List<List<VariableBean>> splitted = ListUtils.partition(((VariablesConfigurationMessage)sendable).getVarConfigList(), 30);
						
						Date date = new Date();
						for(int i =1; i<=splitted.size(); i++) {
							// Each bean carries a 1-based chunk index, up to 30 variables and a
							// timestamp shared by all chunks; 70 variables give beans 1, 2 and 3
							// holding 30, 30 and 10.
							CumulocityConfigBean bean = new CumulocityConfigBean(i, splitted.get(i-1), date.getTime());
							
							try {
								// A chunk that fails is logged and skipped without failing the
								// initialization.
								payload = new Gson().toJson(bean);
								
								send(packMessage(String.format(MANAGED_OBJECT, devId), payload));
							}
							catch(Exception e) {
								logger.error(e.getMessage());
							}
							Thread.sleep(500);

						}
						
					}
				}
				// Reached only when no exception escaped the steps above; chunk failures caught
				// inside do not prevent it.
				initializationDone = true;
			}

			catch(Exception e) {

				logger.error(e.getMessage());
				
				try {
					Thread.sleep(1*1000);
				}
				catch(InterruptedException ie) {
					// Restores the interrupt status and leaves with initialization pending, so
					// this run() sends no telemetry and the next run() tries again.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
	
	/**
	 * Build fully featured message
	 * @param desTopic
	 * @param payload
	 * @return the message, or null if it cannot be built
	 */
	protected MqttMsg packMessage(String desTopic, String payload) {
			
		try {
			return MqttMessageBuilder.builder()
					.setServiceId(config.getServiceId())
					.setTopic(desTopic)
					.setCreationDate(new Date())
					.setIsCommand(false)
					.setMessage(payload.toString())
					.build();
		}
		catch(Exception e) {
			// A build failure yields null rather than an exception.
			return null;
		}
	}
	
	/**
	 * Retrieve the devices involved in variables contained in the list
	 * @param variables
	 * @return the ids of the involved devices
	 */
	private Set<Integer> getInvolvedDevices(List<String> variables){
		// A HashSet collapses duplicates, so three global ids on two devices give two entries.
		Set<Integer> devices = new HashSet<Integer>();
		
		for(String glbId : variables) {
			devices.add(GlobalIdUtil.getDeviceId(glbId));
		}
		
		return devices;
	}
	
	public void dispose() {
		
		// Setting the flag first stops a pending initialization loop at its next check.
		this.disposed = true;
		
		if(eventNotificationsSender != null) {
			eventNotificationsSender.dispose();
		}
		
		if(alarmNotificationsSender != null) {
			alarmNotificationsSender.dispose();
		}
		
		sender.dispose();
	}
	
	public CumulocityMqttServiceConfiguration getConfig() {
		return this.config;
	}
}

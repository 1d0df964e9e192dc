/*
 * Connects to an MQTT broker described by an MQTT port, publishes queued messages, and answers
 * device commands received on the listen topic. The constructor only builds the client and its
 * callback. connect() or the next update() opens the connection. Observables registered through
 * addObservable trigger update(), which reconnects if needed and starts at most one asynchronous
 * task to drain messagesQueue under an optional daily limit. The callback writes variables or
 * sends configuration for each accepted command and reports the outcome back on the messages
 * topic. dispose() stops the drain loop, disconnects and detaches from every registered
 * observable.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.messageCompilers.VariablesConfigCompiler;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.VariablesConfigurationMessage;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.mqtt.MqttMessageBuilder;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.services.mqtt.MqttSslUtil;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CumulocityBrokerSender implements Observer {

	protected static final Logger logger = LoggerFactory.getLogger(CumulocityBrokerSender.class);

	/**
	 * Capacity of messagesQueue; once it is full, both add methods evict the current head to make
	 * room, so the queue never holds more than 500 messages.
	 */
	private int MAX_CUMULOCITY_MQTT_QUEUE_SIZE = 500;

	private CumulocityMqttServiceConfiguration config;

	/**
	 * Bounded deque drained from its head by the task started in update(); priority messages go to
	 * the front and normal ones to the back.
	 */
	private LinkedBlockingDeque<MqttMsg> messagesQueue;
	/**
	 * Drain task of the last update(); a new one is started only when this is null or finished, so
	 * two drains never run together.
	 */
	private CompletableFuture<Void> sendingTask;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	private List<Observable> observedItems;
	
	/**
	 * Key under which this service's state is put into StatusAppender, e.g. service id 7 gives
	 * "CUMULOCITY_MQTT_STATUS_7".
	 */
	private String statusString;
	/**
	 * Messages published by the drain task since the last day change, compared against the
	 * configured daily maximum.
	 */
	private int dailyMessages;
	/**
	 * Day of month last seen; update() resets dailyMessages to 0 when the current day of month
	 * differs from it.
	 */
	private int currentDay;

	private MqttClient broker;
	private MqttConnectOptions opt;
	/**
	 * Subscribed after every successful connect; only messages on this topic are processed by the
	 * callback.
	 */
	private static String LISTEN_TOPIC = "s/ds";
	/**
	 * Command replies are published to this topic plus "/<systemName>_<deviceId>".
	 */
	private static String MESSAGES_TOPIC = "s/us";

	/**
	 * Set by dispose() and checked by the drain loop before each message.
	 */
	private boolean disposed = false;

	/**
	 * Constructor with no connection
	 * 
	 * @param config
	 */
	public CumulocityBrokerSender(CumulocityMqttServiceConfiguration config) throws Exception {
		this.config = config;
		this.observedItems = new ArrayList<Observable>();
		this.messagesQueue = new LinkedBlockingDeque<MqttMsg>(MAX_CUMULOCITY_MQTT_QUEUE_SIZE);
		this.currentDay = GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH);
		
		this.statusString = "CUMULOCITY_MQTT_STATUS_" + config.getServiceId();
		// The status starts as healthy with an empty text, before any connection attempt.
		StatusAppender.getInstance().put(statusString, new ServiceStatus(true,""));
		
		try {

			// The cast fails if the configured port is not an MqttPort; that exception is not an
			// MqttException, so it leaves the constructor.
			MqttPort port = (MqttPort) WebLoggerRegistry.get(XcfgService.class).getPort(config.getMqttPortId());
			// A selected certificate switches both the broker address built below and the socket
			// factory to SSL.
			Boolean hasSSLCertificate = !StringUtils.isBlank(port.getCertificateselected());
			// Without a configured client id the id is derived, e.g. system name "LINE1" and
			// service id 4 give "LINE1_4".
			String mqttClientId = (!StringUtils.isBlank(port.getClientId())) ? port.getClientId() :
				SystemUtils.getSystemName() + "_" + config.getServiceId();

			this.broker = new MqttClient(
					MqttSslUtil.createBrokerAddress(
							port.getTcpAddress(),
							port.getServicePort().intValue(),
							hasSSLCertificate),
					mqttClientId, new MemoryPersistence());

			this.broker.setTimeToWait(5000);
			this.opt = new MqttConnectOptions();

			// Automatic reconnect is off; reconnection happens only through connect() or the next
			// update() call.
			this.opt.setCleanSession(true);
			this.opt.setAutomaticReconnect(false);
			this.opt.setKeepAliveInterval(15);
			this.opt.setConnectionTimeout(5);

			// A password is applied only when a user name is set; it is stored encrypted and
			// decrypted here.
			if(!StringUtils.isEmpty(port.getUserName())) {
				this.opt.setUserName(port.getUserName());

				if(!StringUtils.isEmpty(port.getPassword())) {
					this.opt.setPassword(crypter.decrypt(port.getPassword()).toCharArray());
				}
			}

			// If the socket factory cannot be built, the error is only logged and the connection
			// goes ahead without it, keeping the raised keep-alive.
			if(hasSSLCertificate) {
				try {
					//Raise Keep Alive Interval for SocketFactory
					this.opt.setKeepAliveInterval(30);
					this.opt.setSocketFactory(MqttSslUtil.getSocketFactory(port));
				} catch(Exception e) {
					logger.error("Error during generating Socket Factory: " + e.getMessage());
				}
			}

			this.broker.setCallback(new MqttCallback(){
				@Override
				public void messageArrived(String topic, MqttMessage message) {	
					try {
						
						if(topic.equals(LISTEN_TOPIC)) {

							// Splits the payload into one command per line; a malformed line
							// throws and is handled by the outer catch.
							CumulocityCommand commands  = new CumulocityCommand(new String(message.getPayload()));
							for(CumulocityCommandBean command:commands.getMessages()) {
								
								//Check if Machine Identifier is present in MSG
								if(!command.getMachineId().contains(SystemUtils.getSystemName())) {
									continue;
								}

								try {
									// Each accepted command is answered first with 501; later
									// every success path sends 503 and every failure path sends
									// 502.
									sendMessageDirectly(
											packMessage(
													MESSAGES_TOPIC + "/" + SystemUtils.getSystemName() + "_" + command.getDeviceId(),
													"501,c8y_Command"));
								} catch(Exception e) {
									logger.error(e.getMessage());
								}
								
								//Writing Options
								if(command.getCommand() == 511) {

									//Retrieve Device and Variable Ids
									int deviceId 	  = command.getDeviceId();
									int variableId 	  = command.getVariableId();

									ProtocolControllerWriteQueue writeQueue = null;
									Item xvarItem = null;
									try {

										xvarItem =  WebLoggerRegistry.get(XvarService.class).getItem(deviceId,variableId);

									} catch(Exception e) {
										logger.error("Variable with id " + variableId + " does not exists\r\n");

										try {
											sendMessageDirectly(
													packMessage(
															MESSAGES_TOPIC + "/" + SystemUtils.getSystemName() + "_" + command.getDeviceId(),
															"502,c8y_Command"));
										} catch(Exception e2) {
											logger.error(e2.getMessage());
										}

										// Returning here leaves messageArrived, so any later
										// commands in the same payload are not processed.
										return;
									}

									XvarElement elem = xvarItem.getXvarElement();
									 
									Variable xmodVariable = WebLoggerRegistry.get(XvarService.class).getXmodVariable(xvarItem);
									Integer portId = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getPortId();

									// Variables on a loopback port are written through
									// DummyWriteQueue without the writability check that applies
									// to every other port.
									if(WebLoggerRegistry.get(XcfgService.class).getPort(portId) instanceof Loopback) {
										writeQueue = WebLoggerRegistry.get(DummyWriteQueue.class);
									} else if(!xmodVariable.isWrite()) {
										logger.error("Variable with id " + variableId + " is not writable\n");

										try {
											sendMessageDirectly(
													packMessage(
															MESSAGES_TOPIC + "/" + SystemUtils.getSystemName() + "_" + command.getDeviceId(),
															"502,c8y_Command"));
										} catch(Exception e2) {
											logger.error(e2.getMessage());
										}

										return;
									} else { 
										// get the right queue for this item
										writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(xmodVariable);
									}

									if(writeQueue == null){
										logger.error( "Impossible to write variable with id " + variableId + "\n");

										try {
											sendMessageDirectly(
													packMessage(
															MESSAGES_TOPIC + "/" + SystemUtils.getSystemName() + "_" + command.getDeviceId(),
															"502,c8y_Command"));
										} catch(Exception e2) {
											logger.error(e2.getMessage());
										}

										return;
									} 

									if(!elem.isEnabled()) {
										logger.error( "Variable " + variableId + " is not enabled\n");

										try {
											sendMessageDirectly(
													packMessage(
															MESSAGES_TOPIC + "/" + SystemUtils.getSystemName() + "_" + command.getDeviceId(),
															"502,c8y_Command"));
										} catch(Exception e1) {
											logger.error(e1.getMessage());
										}

										return;
									} else {

										try {

											Object variableValue = null;

											// Converts the received text to the variable's return
											// type before it is queued for writing.
											ReturnDataType rdt = VariableUtil.getReturnDataType(elem.getGlobalId());
								    		switch(rdt) {
								    			case BOOLEAN: 
								    				try { 
								    					// Integers map to booleans by non-zero, e.g. "2"
								    					// gives TRUE and "0" gives FALSE; otherwise only
								    					// "true" or "false", ignoring case, is accepted.
								    					variableValue = (Integer.parseInt(command.getValue()) !=0) ? Boolean.TRUE : Boolean.FALSE;
						    						} catch (NumberFormatException nfe) {
						    							
						    							if(command.getValue().equalsIgnoreCase("TRUE")) {
						    								variableValue = Boolean.TRUE;
						    							} else if(command.getValue().equalsIgnoreCase("FALSE")) {
						    								variableValue = Boolean.FALSE;
						    							} else {
						    								logger.error( "Impossible to write variable with id " + variableId + ": value " + command.getValue() +" isn't recognized as boolean value\n");

															try {
																sendMessageDirectly(
																		packMessage(
																				MESSAGES_TOPIC + "/" + SystemUtils.getSystemName() + "_" + command.getDeviceId(),
																				"502,c8y_Command"));
															} catch(Exception e) {
																logger.error(e.getMessage());
															}
															return;
						    							}
						    						}
								    				break;
								    			case NUMERIC:
								    				try { 
								    					// The value is taken in scaled units and converted
								    					// back through the xvar offset and scale factor,
								    					// then through the xmod scale, before writing.
								    					variableValue = new BigDecimal(command.getValue());
						
								    					//Rescaling based on xvar and xmod parameters
														variableValue = DataBufferUpdater.getXvarUnscaledValue((Number) variableValue,elem.getOffset(),elem.getScaleFactor());
														variableValue = DataBufferUpdater.getXmodUnscaledValue((Number) variableValue,xmodVariable.getScale());
						    						} catch (NumberFormatException nfe) {
						    							try {
															sendMessageDirectly(
																	packMessage(
																			MESSAGES_TOPIC + "/" + SystemUtils.getSystemName() + "_" + command.getDeviceId(),
																			"502,c8y_Command"));
														} catch(Exception e) {
															logger.error(e.getMessage());
														}
														return;												
						    						}
								    				break;
								    			case STRING:
								    				variableValue = command.getValue();
								    				break;
											// Other return types leave variableValue null, and
											// null is queued.
											default:
												break;
								    		}

											// Queues the write for the protocol controller; 503
											// reports only that it was queued.
											writeQueue.add(deviceId, variableId, variableValue);

											try {
												sendMessageDirectly(
														packMessage(
																MESSAGES_TOPIC + "/" + SystemUtils.getSystemName() + "_" + command.getDeviceId(),
																"503,c8y_Command"));
											} catch(Exception e) {
												logger.error(e.getMessage());
											}

										} catch (Exception e) {
											logger.error( "Impossible to write variable with id " + variableId);

											try {
												sendMessageDirectly(
														packMessage(
																MESSAGES_TOPIC + "/" + SystemUtils.getSystemName() + "_" + command.getDeviceId(),
																"502,c8y_Command"));
											} catch(Exception e2) {
												logger.error(e2.getMessage());
											}
											return;
										}
									}									 
								} else if (command.getCommand() == 513) {
									
									// Command 513 sends the device's variable configuration, built
									// from a request for the DEVICES component with the CONFIG
									// operation and this single device id.
									List<Integer> devIds = new ArrayList<Integer>();
									devIds.add(command.getDeviceId());
									//build fake message
									ReceivableMessageNumerical fakeMess = 
											new ReceivableMessageNumerical(ReceivableMessage.Components.DEVICES,ReceivableMessage.Operations.CONFIG,
													devIds, null, null, null, null, null, null);
									ISendableMessage sendable = new VariablesConfigCompiler(config).getCompiledMessage(fakeMess);
									// The compiled configuration list is serialized to JSON and
									// published to the managed object topic of this device.
									String payload = new Gson().toJson(((VariablesConfigurationMessage)sendable).getVarConfigList());
									
									
									//send configuration to the managed object topic
									sendMessageDirectly(
											packMessage(
													String.format(CumulocityTimedSender.MANAGED_OBJECT, command.getDeviceId()),
													payload));

									//manage ack receipt
									sendMessageDirectly(
											packMessage(
													MESSAGES_TOPIC + "/" + SystemUtils.getSystemName() + "_" + command.getDeviceId(),
													"503,c8y_Command"));
								} else {
									
									// Any other command code is answered with 502.
									sendMessageDirectly(
											packMessage(
													MESSAGES_TOPIC + "/" + SystemUtils.getSystemName() + "_" + command.getDeviceId(),
													"502,c8y_Command"));
								}
							}
						}
					} catch(Exception e) {
						logger.error(e.getMessage());
						
						try {
							
							// When parsing or processing fails, the device id may be unknown, so
							// 502 is published on the listen topic itself.
							sendMessageDirectly(
									packMessage(
											LISTEN_TOPIC,
											"502,c8y_Command"));
							
						} catch(Exception e0) {
							logger.error(e0.getMessage());
						}
					}
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					SimpleDateFormat formatter= new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
					// Every completed delivery marks the service healthy, with the time formatted
					// as day/month/year-hour:minute:second.
					StatusAppender.getInstance().put(statusString, new ServiceStatus(true,"Success (" + formatter.format(new Date()) + ")"));
					
				}

				@Override
				public void connectionLost(Throwable cause) {
					// Only records the failure; reconnection is left to the next update().
					logger.error(cause.getMessage());
					StatusAppender.getInstance().put(statusString,new ServiceStatus(false,"Connection problems. Retry..."));
					
				}

			});
		} catch(MqttException mqtte) {
			// After an MqttException, broker may stay null, which isConnected() takes into
			// account.
			StatusAppender.getInstance().put(statusString,new ServiceStatus(false,"Something wrong initializating service..."));
			logger.error(mqtte.getMessage());
		}
	}

	/**
	 * Explicit connect and subscribe; failures are logged and reflected in the status, never
	 * thrown.
	 */
	public void connect() {
		try {
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false,"Trying connecting..."));
			this.broker.connect(this.opt);
			this.broker.subscribe(LISTEN_TOPIC);
		}catch(Exception mqttme) {
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false,"Connection problems. Retry..."));
			logger.error(mqttme.getMessage());
		}
	}
	
	public boolean isConnected() {
		return this.broker != null && this.broker.isConnected();
	}
	
	public void dispose() {
		// The flag is set first so that a running drain loop stops after its current message.
		disposed = true;
		
		try {
			this.broker.disconnect();
		} catch(Exception e) {
			logger.error(e.getMessage());
		}
		
		// Removes this sender from every observable added through addObservable, so update() is no
		// longer triggered.
		for(Observable obs:this.observedItems) {
			obs.deleteObserver(this);
		}
	}

	/**
	 * Insert a high priority message to the queue
	 * @param msg
	 */
	public void addPriorityMessageToQueue(MqttMsg msg) {
		try {
			// addFirst throws IllegalStateException when the deque holds 500 messages; the head is
			// then dropped and the new message takes its place.
			this.messagesQueue.addFirst(msg);
		} catch(IllegalStateException ise) {
			this.messagesQueue.pollFirst();
			this.messagesQueue.addFirst(msg);
		}
	}
	
	/**
	 * Insert the message to the queue
	 * @param msg
	 */
	public void addMessageToQueue(MqttMsg msg) {
		try {
			// When the deque is full, the oldest message at the head is evicted before appending,
			// so the size stays at 500.
			this.messagesQueue.addLast(msg);
		} catch(IllegalStateException ise) {
			this.messagesQueue.pollFirst();
			this.messagesQueue.addLast(msg);
		}
	}
	
	/**
	 * Publishes at QoS 0, not retained, bypassing both the queue and the daily limit.
	 */
	public void sendMessageDirectly(MqttMsg msg) throws MqttPersistenceException, MqttException {
		this.broker.publish(msg.getTopic(), msg.getMessage().getBytes(), 0, false);
		
		// The number of values counted is the number of "varId" occurrences, e.g. a payload with
		// three "varId" keys counts 3.
		int messagesCount = StringUtils.countMatches(msg.getMessage(), "varId");
		
		//If license is under subscription -> save the number of exchanged MESSAGES
		if(LicenseManager.isSubscriptionLicense()) {
			try {
				WebLoggerRegistry.get(ExchangedDataCounter.class).add(
						ServiceType.CUMULOCITY, 
						config.getServiceInstanceName(), 
						messagesCount);
			} catch(Exception e) {
				logger.error("License is under subscription, but ExchangedDataCounter was not found");
			}
		}
	}
	
	@Override
	public void update(Observable o, Object arg) {
		
		if(GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH) != currentDay) {
			this.currentDay = GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH);
			this.dailyMessages = 0;
		}

		try {
			// Each notification retries the connection when it is down.
			if(!this.broker.isConnected())	{
				try {
					StatusAppender.getInstance().put(statusString, new ServiceStatus(false,"Trying connecting..."));
					this.broker.connect(this.opt);
					this.broker.subscribe(LISTEN_TOPIC);
				}catch(Exception e) {
					StatusAppender.getInstance().put(statusString, new ServiceStatus(false,"Connection problems. Retry..."));
					logger.error(e.getMessage());
				}
			}

			if(this.broker.isConnected() && (sendingTask == null || sendingTask.isDone())) {

				sendingTask = CompletableFuture.runAsync(() -> {
						// Nothing is sent in this run when the limit is enabled and dailyMessages
						// has already reached the maximum.
						if(!config.isMaxDailyMessagesEnabled() ||
								(config.isMaxDailyMessagesEnabled() && 
								dailyMessages < config.getMaxDailyMessages())) {

							while(!disposed && this.broker.isConnected() && !messagesQueue.isEmpty()) {

								try {

									//Stop sending if max daily messages are reached
									if(config.isMaxDailyMessagesEnabled() && 
											dailyMessages > config.getMaxDailyMessages())
										return;
											
										
									// The head is only peeked; it is removed after a successful
									// publish, so a failed publish leaves it at the head to be
									// retried in the next iteration.
									MqttMsg head = messagesQueue.peekFirst();
									//Send the message
									if(!config.isMaxDailyMessagesEnabled() || config.isMaxDailyMessagesEnabled())
										this.broker.publish(head.getTopic(), head.getMessage().getBytes(), 0, false);
										
									int messagesCount = StringUtils.countMatches(head.getMessage(), "varId");
									
									//If license is under subscription -> save the number of exchanged MESSAGES
									if(LicenseManager.isSubscriptionLicense()) {
										try {
											WebLoggerRegistry.get(ExchangedDataCounter.class).add(
													ServiceType.CUMULOCITY, 
													config.getServiceInstanceName(), 
													messagesCount);
										} catch(Exception e) {
											logger.error("License is under subscription, but ExchangedDataCounter was not found");
										}
									}
										
									// Removes that same object rather than the current head,
									// because a priority message may have been put in front while
									// publishing.
									messagesQueue.removeFirstOccurrence(head);
									dailyMessages++;	
								} catch(Exception e) {
									logger.error(e.getMessage());
								}	
							}	
						}
				});
			}	
		} catch(Throwable e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Records the observable so dispose() can detach from it.
	 */
	public void addObservable(Observable obs) {
		obs.addObserver(this);
		this.observedItems.add(obs);
	}

	protected MqttMsg packMessage(String topic, String payload) {

		try {

			// The creation date is the time of packing; if building fails, null is returned.
			return MqttMessageBuilder.builder()
					.setServiceId(config.getServiceId())
					.setTopic(topic)
					.setCreationDate(new Date())
					.setIsCommand(false)
					.setMessage(payload.toString())
					.build();
		} catch(Exception e) {}

		return null;
	}
}

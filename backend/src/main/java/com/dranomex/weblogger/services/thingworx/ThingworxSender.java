/*
 * Forwards queued logger messages to a ThingWorx server and writes property changes received from
 * that server back to field devices. Variables allowed for reading or writing are grouped into
 * things named after their device and this system. initialize creates, enables and restarts those
 * things over REST, then connects a ThingClientHelper, retrying until it is connected or disposed.
 * A scheduled ThingworkMessagesGenerator is given the same persistable queue that alarm
 * notifications push prioritised messages into. execute drains that queue head first and dequeues
 * a message only after at least one thing took it, and a per-day counter caps deliveries when the
 * limit is enabled.
 */
package com.dranomex.weblogger.services.thingworx;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTaskException;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.isctasks.ISCTaskInitException;
import com.dranomex.weblogger.isctasks.ISCTaskUrrecoverableException;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.JsonElement;
import com.thingworx.communications.client.things.VirtualThing;
import com.thingworx.communications.client.things.VirtualThingPropertyChangeEvent;
import com.thingworx.communications.client.things.VirtualThingPropertyChangeListener;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an AlarmStatus observer in the constructor and removed in dispose, so alarm
 * notifications reach update only between those two calls.
 */
public class ThingworxSender extends ISCTask implements Observer {
	// L'oggetto statico per il logger

	protected static final Logger logger = LoggerFactory
			.getLogger(ThingworxSender.class);
	/**
	 * Created in onStart and shut down in dispose.
	 */
	private ScheduledExecutorService scheduler;
	private ThingworxServiceConfiguration config;
	/**
	 * Shared by the generator thread, alarm notifications and execute. It is kept on disk unless
	 * the service is streaming-only, and its size is bounded by maxSpaceOnDisk.
	 */
	private PersistableQueue<ThingMessage> queue;
	/**
	 * Day of month that dailyMessagesCounter belongs to. It starts at 0, which no calendar day
	 * matches, so the first initialize always resets the counter.
	 */
	private int dayOfMonth;
	/**
	 * Messages delivered today. It is incremented only in encapMessageAndSend, after a delivery.
	 */
	private int dailyMessagesCounter;

	/**
	 * Volatile because dispose can run on another thread while initialize or execute loop on this
	 * flag.
	 */
	private volatile boolean disposed = false;
	/**
	 * Key under which this service's status is published to the StatusAppender.
	 */
	private String statusString;
	private final SimpleDateFormat formatter = new SimpleDateFormat(
			"dd/MM/yy-HH:mm:ss");

	/**
	 * Maps each thing name to its globalIds. It is rebuilt on every connection attempt and read by
	 * the send loop and the property listeners.
	 */
	private HashMap<String, List<String>> listThings;
	/**
	 * Holds the bound ThingTransfer for each thing name. It is cleared whenever a new client is
	 * built, because the old bindings belonged to the previous client.
	 */
	private HashMap<String, ThingTransfer> thingTransferMap;
	private ThingClientHelper client;

	public ThingworxSender(ThingworxServiceConfiguration config) {
		super(config.getServiceId(), config, 0L, config.getLogTimeDelay(),
				TimeUnit.MILLISECONDS);
		this.config = config;
		this.statusString = "THINGWORK_STATUS_" + config.getServiceId();
		// maxSpaceOnDisk is given in megabytes; 100 becomes 100 * 1024 * 1024 = 104857600 bytes.
		// The long literals make the product long arithmetic.
		this.queue = new PersistableQueue<>(!this.config.isOnlyStreaming(),
				String.valueOf("THINGWORX_" + config.getServiceId()), null,
				this.config.getMaxSpaceOnDisk() * 1024L * 1024L);
		thingTransferMap = new HashMap<String, ThingTransfer>();
		try {
			logger.debug("Costruttore ThingworxSender client.isConnected()="
					+ client.isConnected());
			if (client.isConnected())
				StatusAppender.getInstance().put(this.statusString,
						new ServiceStatus(true, "Active"));
		} catch (Exception e) {
		}
		// From here on, alarm notifications call update, which turns them into prioritised queue
		// entries.
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);

	}

	@Override
	public void onStart() throws ISCTaskInitException,
			ISCTaskUrrecoverableException {

		// Uses one thread. The first run waits one logTimeDelay, and each later run starts
		// logTimeDelay after the previous run finishes.
		this.scheduler = Executors.newScheduledThreadPool(1);
		this.scheduler.scheduleWithFixedDelay(
				new ThingworkMessagesGenerator(config, queue),
				config.getLogTimeDelay(), config.getLogTimeDelay(),
				TimeUnit.MILLISECONDS);

	}

	@Override
	public void initialize() throws ISCTaskInitException,
			ISCTaskUrrecoverableException {

		// Only the day of month is compared; a change of day resets the delivery count to zero.
		if (this.dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
			this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			this.dailyMessagesCounter = 0;
		}

		// When the daily cap is reached, no connection is attempted at all.
		if (this.config.isMaxDailyMessagesEnabled()
				&& this.dailyMessagesCounter >= this.config
						.getMaxDailyMessages())
			return;
		// A failed attempt is retried right away, with no pause apart from the connection wait
		// inside the attempt.
		while (!disposed && (client == null || !client.isConnected())) {

			try {
				String systemName = SystemUtils.getSystemName();
				logger.debug("Init " + systemName);
				// prendo tutti i GlobalId che sono nelle abilitazioni (import
				// ed export)
				listThings = new HashMap<>();
				// Readables and writables are merged into one map, so a globalId present in both
				// lists appears once under its thing.
				fillListThings(listThings, config.getAuthorizationSet()
						.getReadablesList(), systemName);
				fillListThings(listThings, config.getAuthorizationSet()
						.getWritablesList(), systemName);
				Set<String> keySet = listThings.keySet();
				Iterator<String> iter = keySet.iterator();
				// ciclo la lista dei nomi delle Thing
				while (iter.hasNext()) {
					String thingName = iter.next();
					// Every thing is created, enabled and restarted over REST on each attempt,
					// before the client connects.
					createStartThings(config, thingName,
							"RemoteThingWithFileTransfer");
				}

				// Any earlier client is shut down and its bindings are forgotten before a fresh
				// client is built.
				closeConnection();
				thingTransferMap.clear();
				logger.debug("Creo il ThingClient");
				client = new ThingClientHelper(
						ThingClientHelper.createClientConfigurator(config.getHost(),
								config.getPort(), config.getAppKey()));
				client.start();

				logger.debug("vado in wait for connection di 5 secondi");
				// Waits up to 5 seconds; if the client is still not connected, the loop rebuilds
				// everything.
				client.waitForConnection(5 * 1000);

			} catch (Exception e) {
				// Discards the half-built client, so the next iteration starts from a new one.
				closeConnection();
				logger.error(e.getMessage(), e);
			}
		}

	}

	@Override
	public void clean() {

	}

	@Override
	public void execute() throws ISCTaskException {

		// Drains the queue in one run while the connection lasts and the daily limit is not reached.
		while (!disposed && client.isConnected() && !queue.isEmpty()
				&& !(this.config.isMaxDailyMessagesEnabled()
						&& this.dailyMessagesCounter >= this.config
								.getMaxDailyMessages())) {
			// A delivery increments the counter, so an unchanged count means the head message
			// failed or was null.
			int sentBefore = this.dailyMessagesCounter;
			sendData();
			// A message left at the head of the queue ends the drain; it is sent again on the next run.
			if (this.dailyMessagesCounter == sentBefore)
				break;
		}
		// Publishes the queue length left after the drain, including any messages kept by a failed
		// delivery.
		ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(),
				this.queue.getSize());
		// Covers a dispose that arrives while the drain is running.
		if (this.disposed) {
			closeConnection();
		}

	}

	@Override
	public void dispose() {
		// Set first, so the loops in initialize and execute stop at their next check.
		disposed = true;
		closeConnection();

		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);

		this.scheduler.shutdown();
		this.queue.close();
		StatusAppender.getInstance().put(this.statusString,
				new ServiceStatus(false, ""));
	}

	/**
	 * A full shutdown is tried first; if it throws, the things are unbound and the client is
	 * disconnected instead. The field is nulled in every case, which makes the next initialize
	 * build a new client.
	 */
	private void closeConnection() {
		try {
			if (client != null) {
				client.shutdown();
			}
		} catch (Exception e) {
			if (client != null) {
				try {
					client.unbindAllThings();
					client.disconnect();
				} catch (Exception e1) {
					logger.error(e1.getMessage());
				}
			}
		} finally {
			client = null;
		}
	}

	private void encapMessageAndSend(ThingMessage message)
			throws MqttException {
		if (message != null) {
			String toSend = message.getMessage();
			// Occurrences of the text varId are taken as the variable count. For example, a
			// payload with three varId keys adds 3 to the exchanged data counter.
			int variablesCount = StringUtils.countMatches(toSend, "varId");

			Set<String> thingNameList = listThings.keySet();
			Iterator<String> iter = thingNameList.iterator();
			Exception failure = null;
			boolean published = false;
			while (iter.hasNext()) {
				String thingName = iter.next();
				try {
					// se non esiste si crea e si binda la thing (solo la
					// prima volta che si usa)
					ThingTransfer thingTransfer;
					// A thing is bound the first time a message reaches it; after that, only its
					// current message is replaced.
					if (!thingTransferMap.containsKey(thingName)) {
						thingTransfer = new ThingTransfer(thingName,
								"Connected by Example Corp", client, message,
								listThings, config);
						thingTransferMap.put(thingName, thingTransfer);
						client.bindThing(thingTransfer);
						logger.debug("bindThing");
						addPropertyListenerToThingTransfer(thingName,thingTransfer);

					}
					thingTransferMap.get(thingName).setMessage(message);
					if (!client.isShutdown()) {
					// processScanRequest runs on all things the client holds, on each pass of the
					// outer loop over thing names.
					Iterator<VirtualThing> vt_iter = client.getThings()
							.values().iterator();
					while (vt_iter.hasNext()) {
						vt_iter.next().processScanRequest();
					}
				}
					published = true;

				} catch (Exception e) {
					// A failure on one thing is logged and the others are still served. The
					// message still counts as sent below when at least one thing received it.
					logger.error(e.getMessage(), e);
					failure = e;
				}
			}

			// When no thing received the message, sendData leaves it at the head of the queue.
			if (!published && failure != null)
				throw new MqttException(failure);

			// The exchanged data count is kept only under a subscription license. If the counter
			// is missing, that is logged and the delivery still counts.
			if (LicenseManager.isSubscriptionLicense()) {

				try {
					WebLoggerRegistry.get(ExchangedDataCounter.class).add(
							ServiceType.MQTT, config.getServiceInstanceName(),
							variablesCount);
				} catch (Exception e) {
					logger.error("License is under subscription, but ExchangedDataCounter was not found");
				}
			}

			// With no things at all, nothing fails, so the message still counts as delivered and
			// is dequeued.
			this.dailyMessagesCounter++;
			ISCServiceSchedulator
					.get()
					.getISCTask(config.getServiceId())
					.getAttributes()
					.put(TaskAttribute.STATUS_MESSAGE.name(),
							"Success ("
									+ new SimpleDateFormat(
											"dd/MM/yy-HH:mm:ss").format(new Date())
									+ ")");
			StatusAppender.getInstance().put(
					this.statusString,
					new ServiceStatus(true, "Success ("
							+ new SimpleDateFormat("dd/MM/yy-HH:mm:ss")
									.format(new Date()) + ")"));
		}

	}

	/**
	 * Invio alle Thing del primo messaggio in coda
	 */
	public void sendData() {
		ThingMessage inSending = null;
		try {
			// The message is peeked rather than removed, so dequeue runs only when no
			// MqttException was thrown and a failed message stays at the head.
			inSending = queue.peek();
			encapMessageAndSend(inSending);
			queue.dequeue();
		} catch (MqttException e) {
			logger.error(e.getMessage());
		}
	}

	@Override
	public void update(Observable o, Object arg) {

		if (o instanceof EventStatus) {

		}
		if (o instanceof AlarmStatus) {
			manageAlarm(arg);
		}

	}

	private void manageAlarm(Object arg) {
		// The notification argument must be the Integer alarm id; any other type raises
		// ClassCastException here.
		int alarmId = (Integer) arg;
		// A synthetic ALARMS/ACTIVE request carrying only this alarm id and the current time lets
		// the regular alarm compiler build the payload.
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(
				ReceivableMessage.Components.ALARMS,
				ReceivableMessage.Operations.ACTIVE, null,
				Arrays.asList(alarmId), null, null, new Date().getTime(), null,
				null);
		IMessageCompiler compiler = new NewActiveAlarmsCompiler2(config);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);
		// When the compiler returns null, nothing is queued for this alarm.
		if (message != null) {
			ThingMessage mes = new ThingMessage();
			mes.setServiceId(this.config.getServiceId());
			mes.setMessageId(UUID.randomUUID().toString());
			mes.setCreationDate(new Date());
			mes.setAlarm(true);
			mes.setMessage(message.toJson());
			// The alarm message is queued ahead of ordinary messages.
			queue.addWithPriority(mes);
		}
	}

	/**
	 * groups the GlobalIds by thing name; the thing name is the device
	 * description (spaces replaced by dashes) plus the hardware name
	 * 
	 * @param listThings
	 * @param list
	 * @param hardwareID
	 */
	public void fillListThings(HashMap<String, List<String>> listThings,
			List<String> list, String hardwareID) {
		for (String globalId : list) {
			String deviceDescription = VariableUtil
					.getDeviceDescription(globalId);
			// For example, a description of " Boiler Room " on system WL01 gives the thing name
			// Boiler-Room-WL01. Each single space becomes one dash.
			deviceDescription = deviceDescription.trim().replaceAll(" ", "-");
			deviceDescription = deviceDescription + "-" + hardwareID;
			if (listThings.containsKey(deviceDescription) == false) {
				listThings.put(deviceDescription, new ArrayList<String>());
			}
			// Duplicate globalIds are skipped, so repeated calls only add what is new.
			if (listThings.get(deviceDescription).contains(globalId) == false)
				listThings.get(deviceDescription).add(globalId);

		}
	}

	private void createStartThings(ThingworxServiceConfiguration config,
			String thingName, String thingTemplateName) {
		// The JSON is built by concatenation from the thing name that fillListThings produced.
		String json = "{\"name\": \"" + thingName
				+ "\", \"thingTemplateName\": \"" + thingTemplateName + "\" }";
		logger.debug("Creo la thing");
		// The appKey is sent as a query parameter on all three calls. Their results are not
		// checked, so a thing that already exists does not stop the sequence.
		sendHttpPOSTRequest(config.getHost(),
				"/Resources/EntityServices/Services/CreateThing",
				"?appKey=" + config.getAppKey(), json);
		logger.debug("Attivo la thing");
		sendHttpPOSTRequest(config.getHost(), "/Things/" + thingName
				+ "/Services/EnableThing", "?appKey=" + config.getAppKey(),
				null);
		logger.debug("Faccio il restart sulla thing");
		sendHttpPOSTRequest(config.getHost(), "/Things/" + thingName
				+ "/Services/RestartThing", "?appKey=" + config.getAppKey(),
				null);

	}
	public JsonElement sendHttpPOSTRequest(String host, String service,
			String parameter, String json) {
		JsonElement parse = null;
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			StringBuilder urlBuilder = new StringBuilder(host).append(service)
					.append(parameter);
			HttpPost httpPost = new HttpPost(urlBuilder.toString());

			// A body is sent only when json is not blank; EnableThing and RestartThing send none.
			if (!StringUtils.isBlank(json)) {
				httpPost.setEntity(new StringEntity(json, Charset
						.forName("UTF-8")));
			}
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
			// Errors are printed rather than thrown, and the HTTP client is closed in the finally
			// block either way.
			client.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return parse;
	}
	
	public void createReceiveListener() {
		logger.debug("CreateReceiveListener");
		Boolean clientConnected;
		String status = "Success ("+ formatter.format(new Date()) + ")";
		
		// Nothing is bound while disconnected, but a status is still published below.
		clientConnected = client.isConnected();
		logger.debug("clientConnected="+clientConnected);
		if(clientConnected){
		Set<String> thingNameList = listThings.keySet();
		Iterator<String> iter = thingNameList.iterator();
		while (iter.hasNext()) {
			String thingName = iter.next();
			try {
				logger.debug(thingName + "thingTransferMap.containsKey(thingName)="+thingTransferMap.containsKey(thingName));
				// This is the same lazy binding as in encapMessageAndSend but with no message, so
				// the write-back listener is attached before anything is sent.
				if (!thingTransferMap.containsKey(thingName)) {
					logger.debug("Creo i ThingTransfer");
					ThingTransfer thingTransfer = new ThingTransfer(thingName,
							"Connected by Example Corp", client, null,
							listThings, config);
					thingTransferMap.put(thingName, thingTransfer);
					logger.debug("Faccio il bindThing dei ThingTransfer");
					client.bindThing(thingTransfer);
					addPropertyListenerToThingTransfer(thingName,thingTransfer);
				}

			} catch (Exception e) {
				logger.error(e.getMessage(), e);

				// A thing that fails to bind replaces the success text with its error message; the
				// last failure is the one kept.
				status = e.getLocalizedMessage();
			}
		}
		}else{
			status = StringUtils.isBlank(status)?"Not connected":status;
		}
		
		StatusAppender.getInstance().put(this.statusString,
				new ServiceStatus(clientConnected, status));

	}

	private void addPropertyListenerToThingTransfer(final String thingName,
			ThingTransfer thingTransfer) {
		 logger.debug("AddPropertyListenerToThingTransfer");
		 
		thingTransfer
				.addPropertyChangeListener(new VirtualThingPropertyChangeListener() {

					@Override
					public void propertyChangeEventReceived(
							VirtualThingPropertyChangeEvent evt) {

						// Property names are globalIds. Changes for variables not listed under
						// this thing are ignored.
						String globalId = evt.getPropertyDefinition()
								.getName();
						if(listThings.get(thingName).contains(globalId)){
						
						Object valueDataBuffer = WebLoggerRegistry.get(
								DataBuffer.class).getData(globalId).getValue();
						
						XvarService xvarService = WebLoggerRegistry
								.get(XvarService.class);
						// Starts as true, so a data type not handled below never triggers a write.
						Boolean equals = true;
						// if the value from the dataBuffer is equal to the
						// value received by the notification, don't write

						switch (xvarService.getReturnDataType(globalId)) {
						case NUMERIC:
							 logger.debug("NUMERIC valueDataBuffer=" + valueDataBuffer.toString());
							BigDecimal valueBuffer = new BigDecimal(
									valueDataBuffer.toString());
							Double valuePrimitive = (Double) evt
									.getPrimitiveValue().getValue();
							logger.debug("NUMERIC valuePrimitive="
									+ valuePrimitive);
							// Values are compared as floats. For example, buffer 20.5 against
							// remote 20.5 writes nothing, while remote 21.0 leads to a write.
							equals = valuePrimitive.floatValue() == valueBuffer.floatValue();
							break;
						case BOOLEAN:
							Boolean valueBufferBool = (Boolean) valueDataBuffer;
							Boolean valuePrimitiveBool = (Boolean) evt
									.getPrimitiveValue().getValue();
							equals = valueBufferBool.booleanValue() == valuePrimitiveBool
									.booleanValue();
							break;
						case STRING:
							String valueBufferString = String
									.valueOf(valueDataBuffer);
							String valuePrimitiveString = evt
									.getPrimitiveValue().getStringValue();
							// The buffer value is converted with String.valueOf, so a null value
							// compares as the text "null".
							equals = valueBufferString
									.equals(valuePrimitiveString);
							break;
						default:
							break;
						}
						// A write happens only when the remote value differs from the buffer and
						// the variable is writable.
						if (!equals && xvarService.getIsWritable(globalId)) {

							XcfgService xcfgService = WebLoggerRegistry
									.get(XcfgService.class);
							XmodService xmodService = WebLoggerRegistry
									.get(XmodService.class);
							int deviceId = GlobalIdUtil.getDeviceId(globalId);
							int variableId = GlobalIdUtil
									.getVariableId(globalId);
							XmodKey key = xcfgService
									.getDeviceXmodKey(deviceId);
							Integer portId = xcfgService.getDevice(deviceId)
									.getPortId();
							// Loopback ports receive the raw value through the DummyWriteQueue.
							if (xcfgService.getPort(portId) instanceof Loopback) {
								WebLoggerRegistry.get(DummyWriteQueue.class)
										.add(deviceId, variableId,
												evt.getPrimitiveValue()
														.getValue());
							} else {

								ProtocolControllerWriteQueue queueFromTypeVariable = ProtocolControllerWriteQueue
										.getQueueFromTypeVariable(xmodService
												.getVariable(key, variableId));
								// If no write queue exists for the variable's type, the change is
								// not written.
								if (queueFromTypeVariable != null) {
									// Numeric values arrive as Double and are converted to
									// BigDecimal; other types are passed on unchanged.
									if (xvarService.getReturnDataType(globalId)
											.equals(ReturnDataType.NUMERIC)) {
										queueFromTypeVariable
												.add(deviceId,
														variableId,
														new BigDecimal(
																(Double) evt.getPrimitiveValue()
																		.getValue()));
									} else {
										queueFromTypeVariable.add(
												deviceId,
												variableId,
												evt.getPrimitiveValue()
														.getValue());
									}
								}
							}
						}
					}
					}
				});
	}

	@Override
	public void onDeleteService() {
		// Deleting the service also removes its persisted queue.
		deleteQueue();
	}
	
	public void deleteQueue() {
		// The queue is created in the constructor, so this check guards only against a null field.
		if (this.queue!=null)
			this.queue.deleteFromDisk();
	}

}

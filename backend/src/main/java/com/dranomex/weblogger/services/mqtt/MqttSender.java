/*
 * Runs as a scheduled task that forwards queued messages to an MQTT broker. The constructor builds
 * a disk-backed priority queue and the broker client, and registers a callback that turns incoming
 * command payloads into responses. It also subscribes to alarm and event status so that each one
 * is compiled into a message. onStart schedules a generator that fills the queue. initialize
 * resets the daily counter and blocks until the broker connects, and execute drains the queue
 * head-first. The queue, declared volatile, is shared by the generator thread, async command
 * handlers, observer callbacks and the sending thread; disposed is read in both loops and stops
 * them.
 */
package com.dranomex.weblogger.services.mqtt;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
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
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task that sends queued messages to an MQTT broker.
 * If the broker can't be contacted, the connection is retried every 10 seconds.
 *
 *
 */
public class MqttSender extends ISCTask implements Observer {

	/** logger object */
	protected static final Logger logger = LoggerFactory.getLogger(MqttSender.class);

	/** scheduler used to run the message generator */
	private ScheduledExecutorService scheduler;


	/**
	 * Stays null if building it or reading the port fails; closeConnection checks for that.
	 */
	private MqttSyncBroker broker;

	private MqttServiceConfiguration config;

	/** contains reference to the queue */
	private volatile PersistableQueue<MqttMsg> queue;

	/** Save current day of month */
	private int dayOfMonth;

	/** Counter for daily sent messages*/
	private int dailyMessagesCounter = 0;

	/** contains the status of the thread */
	private volatile boolean disposed = false;

	/** true when the last publish attempt failed */
	private boolean sendFailed = false;

	/** string used to write its status in the Webserver Status Page */
	private String statusString;

	/** Instance of PropertiesEncryptor */
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();


	/**
	 * main constructor. Initializes all the internal members
	 */
	public MqttSender(MqttServiceConfiguration config) {
		super(config.getServiceId(), config, 0L, config.getLogTimeDelay(), TimeUnit.MILLISECONDS);


		// - salvataggio configurazione servizio
		this.config = config;
		this.statusString = "MQTT_STATUS_" + config.getServiceId();

		// - creazione instanza coda
		this.queue = new PersistableQueue<>(!this.config.isOnlyStreaming(), "MQTT_" + config.getServiceId(), null, (this.config.getMaxSpaceOnDisk() * 1024L * 1024L));

		// Any failure in this block is only logged, so the object still exists with its queue but
		// may lack a broker, callback or observer registrations.
		try {
			// salva i riferimenti necessari
			MqttPort port = (MqttPort) WebLoggerRegistry.get(XcfgService.class).getPort(config.getMqttPortId());

			this.broker = new MqttSyncBroker(port, config.getServiceId());
			if (config.getClientId() != null) {
				this.broker.setMqttClientId(config.getClientId());
			}
			this.broker.setQOS(config.getQOS());

			// - credenziali da usare usare per autenticare la pubblicazione
			if (!StringUtils.isEmpty(port.getUserName()) && !StringUtils.isEmpty(port.getPassword())) {
				// Credentials are applied only when the port has both a username and a password;
				// the stored password is encrypted and is decrypted here before use.
				broker.setUsername(port.getUserName());
				String password = port.getPassword();
				broker.setPassword(!StringUtils.isEmpty(password) ? crypter.decrypt(password) : null);
			}

			// - sottoscrizione topic di messaggi ricevuti
			if (!StringUtils.isEmpty(config.getReceivedCommandsTopic())) {
				// Commands are received only when a command topic is configured.
				broker.subscribeTopic(config.getReceivedCommandsTopic());
			}

			this.broker.setCallback(new MqttCallback() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					// The payload bytes are decoded with the platform default charset, since no
					// charset is passed.
					String incoming = new String(message.getPayload());
					try {
						if (config.isCommandTopicEnabled()) {
							// The response is built on the common ForkJoin pool so the client
							// callback returns at once; exceptions thrown inside this body end up
							// in the returned future, so the surrounding catch sees only failures
							// of the check or of submitting the work.
							CompletableFuture.runAsync(() -> {
								MqttResponseCallback responder = new MqttResponseCallback(config);
								// Any payload containing the text devAliases is parsed as a
								// string-valued request; everything else is parsed as numerical.
								ReceivableMessage receivedMessage = !incoming.contains("devAliases") ? new ReceivableMessageNumerical(incoming) : new ReceivableMessageString(incoming);

								ISendableMessage response = responder.TheMessageChooser(receivedMessage);
								if (response != null) {
									try {
										// Marking it as a command makes encapMessageAndSend use
										// the gzipCommands setting instead of gzipPayload;
										// addWithPriority puts responses ahead of ordinary
										// telemetry.
										MqttMsg msg = MqttMessageBuilder.builder()
												.setServiceId(config.getServiceId())
												.setTopic(config.getTelemetryTopic())
												.setCreationDate(new Date())
												.setIsCommand(true)
												.setMessage(response.toJson()).build();

										queue.addWithPriority(msg);
									} catch (Exception e) {
										logger.error("Error during sending response: " + e.getMessage());
									}
									logger.debug("Response message created and added in queue at " + new Date());
								} else {
									logger.error("No response provided to incoming message on topic " + topic);
								}
							});
						}
					} catch (Exception e) {
						logger.error(e.getMessage());
						throw e;
					}
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
					// Each acknowledged delivery refreshes the status page entry with a Success
					// timestamp.
					StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success (" + formatter.format(new Date()) + ")"));
				}

				@Override
				public void connectionLost(Throwable cause) {
					// Only logged; reconnecting is left to the connect loop in initialize.
					logger.error("Connection Lost callback triggered: " + cause.getMessage());
				}

			});

			this.statusString = "MQTT_STATUS_" + config.getServiceId();

			// iscrizione agli allarmi ed eventi
			WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
			// From here on update receives the id of each changed alarm or event.
			WebLoggerRegistry.get(EventStatus.class).addObserver(this);

		} catch (Exception e) {
			logger.error("Error while initializing MQTT service " + config.getServiceId() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public void onStart() throws ISCTaskInitException, ISCTaskUrrecoverableException {
		scheduler = Executors.newScheduledThreadPool(1);
		// The generator runs on its own single thread, first after one log delay and then one
		// delay after each run ends, so it adds to the queue concurrently with execute.
		scheduler.scheduleWithFixedDelay(new MqttMessagesGenerator(config, queue), config.getLogTimeDelay(), config.getLogTimeDelay(), TimeUnit.MILLISECONDS);

	}

	@Override
	public void initialize() throws ISCTaskInitException, ISCTaskUrrecoverableException {

		// - Check if day is changed from last day sent
		if (dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
			dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			dailyMessagesCounter = 0;
		}

		// - try to stop sending again if max daily messages are reached
		if (config.isMaxDailyMessagesEnabled() && dailyMessagesCounter >= config.getMaxDailyMessages()) {
			// With the cap reached, no connection is attempted; execute checks the same condition
			// before each send.
			return;
		}

		// Blocks the calling thread until connected, retrying every 10 seconds. An interrupt
		// during the sleep marks the task disposed, so execute will close the connection and send
		// nothing.
		while (!this.disposed && !this.broker.isConnected()) {
			try {
				this.broker.connect();
			} catch (Exception e) {
				logger.error(e.getMessage());
				try {
					Thread.sleep(1000 * 10);

				} catch (InterruptedException e1) {
					this.disposed = true;
					logger.error(e1.getMessage());
					break;
				}
			}

		}
	}

	@Override
	public void clean() {
		// maintenance non richiesta
	}

	@Override
	public void execute() throws ISCTaskException {
		// This drains the queue only while connected and under the daily cap. If the connection
		// drops, the remaining messages stay queued for the next run.
		while (!this.disposed && this.broker.isConnected() && !queue.isEmpty()
				&& !(config.isMaxDailyMessagesEnabled() && dailyMessagesCounter >= config.getMaxDailyMessages())) {
			// After a failed publish the message is still at the head of the queue, so stopping
			// here keeps order and avoids retrying in a tight loop.
			sendData();
			if (sendFailed) {
				break;
			}
		}

		// The queue length attribute is refreshed on every run, even when nothing was sent.
		ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
		// disposed can have been set by dispose on another thread or by an interrupt in
		// initialize.
		if (disposed) {
			closeConnection();
		}
	}

	@Override
	public void dispose() {
		// Set first so the loops in initialize and execute stop before the connection is closed
		// under them.
		disposed = true;

		closeConnection();

		// de-iscrizione dagli allarmi ed eventi
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
		WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);

		// Shutting the scheduler down before closing the queue means no further generator runs are
		// started against it.
		scheduler.shutdown();

		queue.close();
		StatusAppender.getInstance().put(this.statusString, new ServiceStatus(false, ""));
	}

	private void closeConnection() {
		try {
			if (this.broker != null) {
				this.broker.disconnect();
			}
		} catch (Exception e) {
			logger.error("Error while closing connection with broker: " + e.getMessage());
		}
	}

	/**
	 * Returns null for a null or empty string or on any I/O failure; the caller then sends the
	 * plain UTF-8 bytes. Closing the writer flushes it and finishes the gzip trailer, which must
	 * happen before the buffer is read.
	 */
	public static byte[] gzipCompression(String stringToCompress) {
		if (!StringUtils.isEmpty(stringToCompress)) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(bos);
				OutputStreamWriter osw = new OutputStreamWriter(gzip, StandardCharsets.UTF_8);
				osw.write(stringToCompress);
				osw.close();
				return bos.toByteArray();
			} catch (Exception e) {
				logger.error(e.getMessage());
				return null;
			}
		}
		return null;
	}

	private void encapMessageAndSend(MqttMsg message) throws MqttException {

		if (message != null) {
			String toSend = message.getMessage();
			// Each occurrence of varId in the JSON counts as one variable for the exchanged-data
			// counter; a payload naming three variables counts 3.
			int variablesCount = StringUtils.countMatches(toSend, "varId");
			// Because && binds tighter than ||, this reads (gzipPayload and not a command) or
			// (gzipCommands and a command); for example a command with only gzipPayload enabled is
			// sent uncompressed.
			if (this.config.isGzipPayload() && !message.isCommand() || this.config.isGzipCommands() && message.isCommand()) {
				byte[] compressed = gzipCompression(toSend);
				this.broker.publish(compressed != null ? compressed : toSend.getBytes(StandardCharsets.UTF_8), message.getTopic());
			} else {
				// The uncompressed path hands the String to the broker, not a byte array.
				this.broker.publish(message.getMessage(), message.getTopic());
			}

			logger.debug("Sent message: " + message.getMessage());

			// Variables are counted only under a subscription license; a missing counter is logged
			// and the send still counts as a success.
			if (LicenseManager.isSubscriptionLicense()) {
				try {
					WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.MQTT, config.getServiceInstanceName(), variablesCount);
				} catch (Exception e) {
					logger.error("License is under subscription, but ExchangedDataCounter was not found");
				}
			}
			// Counts each successful publish; only the day change in initialize resets it.
			++dailyMessagesCounter;
			ISCServiceSchedulator.get().getISCTask(this.config.getServiceId()).getAttributes().put(TaskAttribute.STATUS_MESSAGE.name(), "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")");
			StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")"));
		}
	}

	/**
	 * publishes the message at the head of the queue and removes it once sent
	 */
	public void sendData() {
		MqttMsg inSending = null;
		// Cleared on every call so execute sees the outcome of this attempt only.
		sendFailed = false;
		try {
			// The head is removed only after publish returns. On MqttException it stays at the
			// head and is tried again by the next run.
			inSending = queue.peek();
			// peek leaves the message queued, so a publish failure loses nothing; dequeue runs
			// only after publish returns.
			encapMessageAndSend(inSending);

			// Dequeue queue
			queue.dequeue();

		} catch (MqttException e) {
			sendFailed = true;
			logger.error(e.getMessage());
		}
	}

	@Override
	public void update(Observable o, Object arg) {

		// The two checks are independent, so an object that is both types would be handled twice.
		if (o instanceof EventStatus) {
			manageEvent(arg);
		}

		if (o instanceof AlarmStatus) {
			manageAlarm(arg);
		}
	}

	private void manageAlarm(Object arg) {

		// The argument must be an Integer alarm id; any other type fails the cast.
		int alarmId = (Integer) arg;
		// Builds a synthetic request for the active state of this single alarm, stamped with the
		// current time, so the same compiler that answers client requests produces the message.
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(
				ReceivableMessage.Components.ALARMS,
				ReceivableMessage.Operations.ACTIVE,
				null,
				Arrays.asList(alarmId),
				null, null, new Date().getTime(), null, null);

		// A null result from the compiler means nothing is queued.
		IMessageCompiler compiler = new NewActiveAlarmsCompiler2(this.config);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);

		if (message != null) {
			logger.debug("Alarm triggered has to be sent on Mqtt. Adding message in queue with priority");
			MqttMsg mes = new MqttMsg();
			mes.setServiceId(this.config.getServiceId());
			mes.setCreationDate(new Date());
			mes.setMessage(message.toJson());
			mes.setTopic(this.config.getAlarmsTopic());
			queue.addWithPriority(mes);
		}
	}

	private void manageEvent(Object arg) {

		int eventId = (Integer) arg;

		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
		
		// On-change events are forwarded only while the event is on; all other events are
		// forwarded on every notification.
		if (WebLoggerRegistry.get(XvarService.class).isOnChangeEvent(eventId)) {
			if (!eventStatus.isEventOn(eventId)) {
				return;
			}
		}

		IMessageCompiler compiler = new NewEventsCompiler2(this.config);
		// Unlike the alarm request, this one carries no timestamp.
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(
				ReceivableMessage.Components.EVENTS,
				ReceivableMessage.Operations.ACTIVE,
				null,
				Arrays.asList(eventId),
				null, null, null, null, null);
		
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);

		if (message != null) {
			logger.debug("Event triggered has to be sent on Mqtt. Adding message in queue with priority");
			logger.debug("Generated event message: " + message.toJson());
			MqttMsg mes = new MqttMsg();
			mes.setServiceId(this.config.getServiceId());
			mes.setCreationDate(new Date());
			mes.setMessage(message.toJson());
			mes.setTopic(this.config.getEventsTopic());
			queue.addWithPriority(mes);
		}
	}

	@Override
	public void onDeleteService() {
		// Deleting the service also removes its persisted queue from disk.
		deleteQueue();

	}

	/** Removes the queue database from disk */
	public void deleteQueue() {
		if (queue != null) {
			queue.deleteFromDisk();
		}
	}

}

/*
 * Forwards queued JSON messages to an IoT Hub device client and puts alarm and event notifications
 * ahead of regular traffic. The constructor builds a PersistableQueue and the DeviceClient and
 * registers as an observer of AlarmStatus and EventStatus. onStart schedules an
 * IothubMessagesGenerator that gets the same queue. initialize opens the connection, retrying
 * every ten seconds, and execute then drains the queue through sendData one head message at a
 * time. The connected flag is shared by those methods, closeConnection and the SDK status
 * callback, while dayOfMonth and dailyMessagesCounter enforce an optional per-day send cap.
 */
package com.dranomex.weblogger.services.iothub;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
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
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.microsoft.azure.sdk.iot.device.ClientOptions;
import com.microsoft.azure.sdk.iot.device.ConnectionStatusChangeContext;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.IotHubConnectionStatusChangeCallback;
import com.microsoft.azure.sdk.iot.device.IotHubStatusCode;
import com.microsoft.azure.sdk.iot.device.Message;
import com.microsoft.azure.sdk.iot.device.exceptions.IotHubClientException;
import com.microsoft.azure.sdk.iot.device.transport.IotHubConnectionStatus;
import com.microsoft.azure.sdk.iot.device.transport.NoRetry;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IothubSender extends ISCTask implements Observer {
	
	/** The logger. */
	protected static final Logger logger = LoggerFactory.getLogger(IothubSender.class);
	
	/**
	 * The SDK operation timeout, the per-send timeout and the message expiry all use this value,
	 * so the three limits stay equal.
	 */
	private int MSG_TIMEOUT_MILLIS = 60000;
	private ScheduledExecutorService scheduler;
	private IothubServiceConfiguration config;
	/**
	 * Shared with the generator, which runs on this class's own scheduler thread, and with the
	 * command callback.
	 */
	private volatile PersistableQueue<IothubMessage> queue;

	private DeviceClient client;
	private IotHubConnectionStatusChangeCallback statusCallback;
	/**
	 * Day of month at the last reset of dailyMessagesCounter; initialize compares it with today to
	 * restart the count.
	 */
	private int dayOfMonth;
	private int maxDailyMessages;
	/**
	 * Counts sends that did not throw since the last reset. With isMaxDailyEnabled, reaching
	 * maxDailyMessages makes initialize skip connecting and execute stop sending; for example, a
	 * cap of 100 and a counter of 100 halt sending until the day changes.
	 */
	private int dailyMessagesCounter = 0;
	/**
	 * Set by initialize and by the CONNECTED status, and cleared by closeConnection and by any
	 * other status; execute sends only while it is true.
	 */
	private boolean connected = false;
	private boolean isMaxDailyEnabled;
	private boolean isGzipCompress;
	private boolean isGzipCommands;
	
	/**
	 * Once true, the open loop in initialize stops retrying and the next execute closes the
	 * client.
	 */
	private volatile boolean disposed = false;
	private String statusString;
	
	public IothubSender(IothubServiceConfiguration config) {
		super(config.getServiceId(), config, 0l, config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
		this.config = config;
		this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		this.maxDailyMessages = config.getMaxDailySendableMessages();
		this.isMaxDailyEnabled = config.isMaxDailyMessagesSet();
		this.isGzipCompress = config.isGzipPayload();
		this.isGzipCommands = config.isGzipCommands();
		// Key under which every ServiceStatus of this instance is published to StatusAppender.
		this.statusString = "IOTHUB_STATUS_" + config.getServiceId();
		
		// Disk persistence is used unless the service is streaming-only. A null in-memory size
		// lets the queue use its own default, and the disk limit is scaled by 1024 twice, so 100
		// becomes 104,857,600 bytes.
		this.queue = new PersistableQueue<IothubMessage>(!this.config.isOnlyStreaming(),
				String.valueOf("IOTHUB_" + config.getServiceId()), null, this.config.getMaxSpaceOnDisk() * 1024L * 1024);
		
		// Alarm and event changes arrive through update and are queued with priority; dispose
		// removes both registrations.
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
		WebLoggerRegistry.get(EventStatus.class).addObserver(this);
		
		try {
			logger.info("Initializing IotHub sender service...");
			ClientOptions.ClientOptionsBuilder clientOptionsBuilder = ClientOptions.builder();
			
			this.statusCallback = new ConnectionStatusCallback();
			
			// If building the SSL context fails, the error is only logged and the client is built
			// without a custom SSLContext.
			SSLContext sslContext = null;
			try {
				sslContext = SSLContextBuilder.create().build();
				clientOptionsBuilder.sslContext(sslContext);
			} catch (KeyManagementException | NoSuchAlgorithmException sslException) {
				logger.error("Init error: " + sslException);
			}
			
			clientOptionsBuilder.sasTokenExpiryTime(5184000l);
			
			this.client = new DeviceClient(config.getConnectionStringToHub(), config.getConnectionProtocol(), clientOptionsBuilder.build());
			this.client.setConnectionStatusChangeCallback(statusCallback, null);
			this.client.setOperationTimeout(MSG_TIMEOUT_MILLIS);
			// The SDK does not retry on its own; reconnection comes from the open loop in
			// initialize after closeConnection clears connected.
			this.client.setRetryPolicy(new NoRetry());
			
			if (config.isReceivedCommandsEnabled()) {
				// Incoming messages are handled only when enabled, and the handler receives the
				// same queue the sender drains.
				this.client.setMessageCallback(new IothubResponseCallback(config, queue), null);
			}
			
			StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Active"));
		} catch (Exception e) {
			logger.error("Error while init IotHub sender service: " + e.getMessage());
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Error initializing service"));
		}
	}
	
	@Override
	public void onStart() throws ISCTaskInitException, ISCTaskUrrecoverableException {
		// A single-thread pool, so generator runs never overlap; the first run comes one log
		// period after start, and each later run comes that long after the previous one ends.
		this.scheduler = Executors.newScheduledThreadPool(1);

		this.scheduler.scheduleWithFixedDelay(
				new IothubMessagesGenerator(config, queue), 
				config.getLogTimeDelay(), config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
	}
	
	@Override
	public void initialize() throws ISCTaskInitException, ISCTaskUrrecoverableException {
		// Resets the daily count whenever the stored day of month differs from the current one.
		if (this.dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
			this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);		
			this.dailyMessagesCounter = 0;
		}
		
		// At the cap no connection is opened, so nothing is sent until the count resets.
		if (isMaxDailyEnabled && 
				(this.dailyMessagesCounter >= this.maxDailyMessages)) {
			return;
		}
		
		// Blocks until open succeeds, sleeping ten seconds after each failure. An interrupt during
		// the sleep marks the sender disposed and leaves the loop.
		while (!disposed && !connected) {
			try {
				this.client.open(false);
				connected = true;
			} catch (Exception e) {
				logger.error(e.getMessage());
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e1) {
					disposed = true;
					logger.error(e1.getMessage());
					break;
				}
			}
		}
	}

	@Override
	public void execute() throws ISCTaskException {
		// Sends head messages back to back until the queue empties, the connection is marked down,
		// the daily cap is hit or the sender is disposed. Timeouts and most client errors in
		// sendData call closeConnection, which ends this loop.
		while(!disposed && connected && !queue.isEmpty()
				&& !(isMaxDailyEnabled && this.dailyMessagesCounter >= this.maxDailyMessages)) {
			this.sendData();
		}

		// Publishes the remaining queue length after each drain.
		ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
		
		// dispose does not close the client, so it is closed here on the first run after disposal.
		if (disposed) {
			this.closeConnection();
		}
	}
	
	private void closeConnection() {
		logger.info("Closing connection with iothub...");
		try {
			// Cleared before closing so that execute stops sending even if close throws; the next
			// initialize reopens the connection.
			this.connected = false;
			if (this.client != null) {
				this.client.close();
				logger.info("Connection closed");
			}
		} catch (Exception e1) {
			logger.error("Error while closing connection with iothub: " + e1.getMessage());
		}
	}

	@Override
	public void clean() { }

	@Override
	public void dispose() {
		this.disposed = true;
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
		WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);
		this.scheduler.shutdown();
		this.queue.close();
		StatusAppender.getInstance().put(statusString, new ServiceStatus(false, ""));
	}

	
	class ConnectionStatusCallback implements IotHubConnectionStatusChangeCallback {

		@Override
		public void onStatusChanged(ConnectionStatusChangeContext connectionStatusChangeContext) {
			// Any status other than CONNECTED marks the link down and publishes "Connection lost".
			logger.warn("Connection status: " + connectionStatusChangeContext.getNewStatus().name());
			if (connectionStatusChangeContext.getNewStatus().compareTo(IotHubConnectionStatus.CONNECTED) == 0) {
				connected = true;
				StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Connection established"));
			} else {
				connected = false;
				StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connection lost"));
			}
		}
	}
	
	/**
	 * Returns the text as UTF-8 gzip bytes, or null for a null or empty string or when writing
	 * fails. Closing the writer finishes the gzip trailer, so the array is complete.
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
        	}
        	catch (Exception e) {
        		logger.error(e.getMessage());
        		return null;
			 }
		}
        return null;
    }
	
	private void encapMessageAndSend(IothubMessage message) throws IllegalStateException, InterruptedException, IotHubClientException {
		if (message != null) {
			String toSend = message.getMessage();
			// Number of "varId" occurrences in the JSON, reported to ExchangedDataCounter under a
			// subscription license; a payload with three variables adds 3.
			int variablesCount = StringUtils.countMatches(toSend, "varId");
			Message msg = null;
			// Telemetry and commands have separate gzip switches, and the "compression" property
			// records which encoding the body uses.
			if ((isGzipCompress && !message.isCommand()) || (isGzipCommands && message.isCommand())) {
				msg = new Message(gzipCompression(toSend));
				msg.setProperty("compression", "gzip");
			}
			else {
				msg = new Message(toSend);
				msg.setProperty("compression", "none");
			}

			msg.setContentType(StandardCharsets.UTF_8.name());
			msg.setMessageId(message.getMessageId());
			msg.setExpiryTime(MSG_TIMEOUT_MILLIS);
			
			// Waits up to MSG_TIMEOUT_MILLIS and throws IotHubClientException on failure, so the
			// counters and status below change only after a send that did not throw.
			this.client.sendEvent(msg, this.MSG_TIMEOUT_MILLIS);

			logger.debug("Sent message: " + message.getMessage());
			
			if (LicenseManager.isSubscriptionLicense()) {
				try {
					WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.IOTHUB, config.getServiceInstanceName(), variablesCount);
				} catch (Exception e) {
					logger.error("License is under subscription, but ExchangedDataCounter was not found");
				}
			}
			
			// Counted against the daily cap checked by initialize and execute.
			this.dailyMessagesCounter++;

			ISCServiceSchedulator.get().getISCTask(
					this.config.getServiceId()).getAttributes().put(TaskAttribute.STATUS_MESSAGE.name(),
							"Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")");
			StatusAppender.getInstance().put(statusString, 
					new ServiceStatus(true, "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")"));
		}
	}

	public void sendData() {
		IothubMessage inSending = null;
		try {
			// The head is read first and dequeued only after encapMessageAndSend returns normally,
			// so a failed send keeps it for a later attempt. IllegalStateException and
			// InterruptedException are only logged.
			inSending = this.queue.peek();
			encapMessageAndSend(inSending);
			this.queue.dequeue();
		} catch (IllegalStateException e) {
			logger.error(e.getMessage());
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
		} catch (IotHubClientException e) {
			// An operation timeout forces a reconnect. A message rejected as malformed or too
			// large is dropped; other client errors close the connection and keep the message.
			if (e.getStatusCode().compareTo(IotHubStatusCode.DEVICE_OPERATION_TIMED_OUT) == 0) {
				logger.warn("Trying reconnection after timeout received...");
				closeConnection();
			} else if (e.getStatusCode() == IotHubStatusCode.REQUEST_ENTITY_TOO_LARGE
					|| e.getStatusCode() == IotHubStatusCode.BAD_FORMAT) {
				logger.error("Message rejected by iothub, discarding it: " + e.getMessage());
				this.queue.dequeue();
			} else {
				logger.error(e.getMessage());
				closeConnection();
			}
		}		
	}
	
	public long getQueueSize() {
		return this.queue.getSize();
	}

	@Override
	public void update(Observable o, Object arg) {
		// arg is the Integer id of the alarm or event that changed.
		if (o instanceof EventStatus) {
			manageEvent(arg);
		}
		if (o instanceof AlarmStatus) {
			manageAlarm(arg);
		}
	}
	
	private void manageAlarm(Object arg) {
		int alarmId = (Integer) arg;
		
		// Synthetic request naming only this alarm id and the current time, compiled into the
		// alarm payload; a null result means nothing is queued.
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(
				ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(alarmId), 
				null, null, (new Date()).getTime(), null, null);
		IMessageCompiler compiler = new NewActiveAlarmsCompiler2(this.config);
		
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);

		if (message != null) {
			logger.debug("Alarm triggered has to be sent on IotHub. Adding message in queue with priority");
			IothubMessage mes = new IothubMessage();
			mes.setServiceId(this.config.getServiceId());
			mes.setMessageId(UUID.randomUUID().toString());
			mes.setCreationDate(new Date());
			mes.setMessage(message.toJson());
			// Priority entries are returned by peek and dequeue before any regular entry.
			this.queue.addWithPriority(mes);
		}
	}
	
	private void manageEvent(Object arg) {
		int eventId = (Integer) arg;
		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
		// An on-change event is reported only while it is on; other events are queued on every
		// notification.
		if (WebLoggerRegistry.get(XvarService.class).isOnChangeEvent(eventId) && !eventStatus.isEventOn(eventId)) {
			return;
		} 
		
		IMessageCompiler compiler = new NewEventsCompiler2(this.config);

		ReceivableMessage fakeMess = new ReceivableMessageNumerical(
				ReceivableMessage.Components.EVENTS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(eventId), 
				null, null, null, null, null);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);
		
		if (message != null) {
			logger.debug("Event triggered has to be sent on IotHub. Adding message in queue with priority");
			logger.debug("Generated event message: " + message.toJson());
			IothubMessage mes = new IothubMessage();
			mes.setServiceId(this.config.getServiceId());
			mes.setMessageId(UUID.randomUUID().toString());
			mes.setCreationDate(new Date());
			mes.setMessage(message.toJson());
			this.queue.addWithPriority(mes);
		}
		
	}

	@Override
	public void onDeleteService() {
		this.deleteQueue();
	}
	
	/**
	 * Only disk mode has storage directories to remove.
	 */
	public void deleteQueue() {
		if (queue != null) {
			queue.deleteFromDisk();
		}
	}
}

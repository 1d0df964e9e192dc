/*
 * Buffers outgoing messages in a HybridQueue and sends them to the IoT hub through one
 * DeviceClient, with optional gzip and a per-day send cap. The constructor builds the queue and
 * client and tries a first connect. Because the client runs with NoRetry, connect and ConnCallback
 * schedule ConnectionChecker tasks to reopen the link. run drains a bounded batch through
 * sendData, which polls one message, sends it through encapMessageAndSend and puts it back at the
 * head on hub errors. The connected flag gates run, and dispose sets disposed to stop both run and
 * the callback.
 */
package com.dranomex.weblogger.iothub;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.services.iothub.IothubMessage;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.util.HybridQueue;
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
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sender object class to manage an iot hub service
 */
public class IothubSender implements Runnable {

	protected static final Logger logger = LoggerFactory.getLogger(IothubSender.class);
	
	/**
	 * Used three ways: the client operation timeout, the blocking send timeout and the expiry set
	 * on each message.
	 */
	private int MSG_TIMEOUT_MILLIS = 60000;
	
	private IothubServiceConfiguration serviceConfig;
	private HybridQueue<IothubMessage> queue;
	private DeviceClient client;
	private IotHubConnectionStatusChangeCallback statusCallback;
	private int dayOfMonth;
	private int maxDailyMessages;
	private int dailyMessagesCounter = 0;
	private volatile boolean disposed = false;
	/**
	 * Set by ConnCallback on each status change and cleared by closeConnection; run sends only
	 * while it is true.
	 */
	private boolean connected = false;
	private boolean isMaxDailyEnabled;
	private boolean isGzipCompress;
	private boolean isGzipCommands;
	
	private String statusString;
	
	public IothubSender(IothubServiceConfiguration config) {
		this.serviceConfig = config;

		// One backing file per service id under the data folder of WEBLOGGER_HOME.
		String storageFileName = System.getProperty("WEBLOGGER_HOME") + File.separator + "data" + 
				File.separator + "iothub_" + config.getServiceId() + "_queue.log" ;
		// Disk storage is used unless the service is streaming-only; the megabyte limit becomes
		// bytes, e.g. 10 gives 10 * 1024 * 1024 = 10485760.
		queue = new HybridQueue<>(500, !config.isOnlyStreaming(), storageFileName, new Long(config.getMaxSpaceOnDisk() * 1024 * 1024));
		
		this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		maxDailyMessages = serviceConfig.getMaxDailySendableMessages();
		isMaxDailyEnabled = serviceConfig.isMaxDailyMessagesSet();
		isGzipCompress = serviceConfig.isGzipPayload();
		isGzipCommands = serviceConfig.isGzipCommands();
		statusString = "IOTHUB_STATUS_" + serviceConfig.getServiceId();
		// Init failures only set an error status; the object is still built, and with the client
		// unset or never connected run sends nothing.
		try {
			logger.info("Initializing IotHub sender service...");
			initClient(serviceConfig);
			logger.info("Service IotHub sender initialized");
			StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Active"));
		} catch (Exception e) {
			logger.error("Error while init IotHub sender service: " + e.getMessage());
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Error initializing service"));
		}
	}
	
	private void initClient(IothubServiceConfiguration config) throws URISyntaxException, IOException, IotHubClientException {
		ClientOptions.ClientOptionsBuilder clientOptionsBuilder = ClientOptions.builder();
		statusCallback = new ConnCallback(this);
		
		// If the SSL context cannot be built the error is logged and the client is created without
		// a custom context.
		SSLContext sslContext = null;
		try {
			sslContext =  SSLContextBuilder.create().build();
            clientOptionsBuilder.sslContext(sslContext);
        } catch (KeyManagementException | NoSuchAlgorithmException e2) {
			logger.error("Init error: " + e2 );
		}
		// 5184000 seconds, i.e. 60 days of SAS token lifetime.
		clientOptionsBuilder.sasTokenExpiryTime(5184000L);
		client = new DeviceClient(config.getConnectionStringToHub(), config.getConnectionProtocol(), clientOptionsBuilder.build());
		client.setConnectionStatusChangeCallback(statusCallback, null);
		client.setOperationTimeout(MSG_TIMEOUT_MILLIS);
		// The SDK does no retrying of its own; reopening is driven by the ConnectionChecker tasks
		// scheduled in connect and ConnCallback.
		client.setRetryPolicy(new NoRetry());
		if (config.isReceivedCommandsEnabled()) {
			client.setMessageCallback(new IothubMessageReceiverEResponse(config, this), null);
		}
		try {
			connect();
		} catch (Exception e) {
			logger.error("Cannot make initial connection. Retry..." + e.getMessage());
		}
	}
	
	/**
	 * Opens the client without SDK retry; any failure schedules a ConnectionChecker 30 seconds
	 * later, which calls connect again. Hub client errors are swallowed, other exceptions are
	 * rethrown after scheduling. Needs a ScheduledExecutorService in WebLoggerRegistry.
	 */
	public void connect() throws Exception {
		try {
			logger.info("Connecting to iothub...");
			client.open(false);
		} catch (IotHubClientException e) {
			WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(new ConnectionChecker(this), 30, TimeUnit.SECONDS);
			logger.error("Failed to connect to iothub with iothub status code:" + e.getStatusCode() + ". Cause: " + e.getMessage());
			logger.error(e.toString());
		} catch (Exception e) {
			WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(new ConnectionChecker(this), 30, TimeUnit.SECONDS);
			logger.error("Failed to connect to iothub. Cause: " + e.getMessage());
			logger.error(e.toString());
			throw e;
		}
	}
	
	private void closeConnection() {
		logger.info("Closing connection with iothub...");
		try {
			if (client != null)  {
				client.close();
				connected = false;
				logger.info("Connection closed");
			}
		} catch (Exception e) {
			logger.error("Error while closing connection with iothub: " + e.getMessage());
		}
	}
	
	public void dispose() {
		logger.info("Disposing sender for IotHub service " + serviceConfig.getServiceId());
		// Set first so the status callback schedules no reconnect; run() checks it before each
		// iteration and stops once it is true.
		disposed = true;
		queue.close();
		closeConnection();
	}
	
	public int queueSize() {
		return queue.sizeAll();
	}
	
	public void addMessageToQueue(IothubMessage msg) {
		queue.add(msg);
		logger.debug("Adding message in queue. Actual queue status: In memory messages - " + queue.sizeInMemory() + " On disk messages - " + queue.sizeOnDisk());
	}
	
	/**
	 * Puts the message at the head so it is polled before anything already queued.
	 */
	public void addMessageWithPriority(IothubMessage msg) {
		queue.addOnHead(msg);
	}
	
	/**
	 * Sends one message and updates the data counter, daily counter and success status only after
	 * sendEvent returns; a null message does nothing.
	 */
	private void encapMessageAndSend(IothubMessage message) throws IllegalStateException, InterruptedException, IotHubClientException {
		
		if (message != null)  {
			String toSend = message.getMessage();
			// Counts occurrences of varId in the raw text for the subscription data counter, e.g.
			// a payload naming three variables as varId adds 3.
			int variablesCount = StringUtils.countMatches(toSend, "varId");
			
			Message msg = null;
			
			String payload = toSend;
			// Telemetry is gzipped when isGzipCompress is set and commands when isGzipCommands is
			// set; the compression property records which was used.
			if (isGzipCompress && !message.isCommand()) {
				msg = new Message(IothubSender.gzipCompress(toSend));
				msg.setProperty("compression", "gzip");
			}
			else if (isGzipCommands && message.isCommand()) {
				msg = new Message(IothubSender.gzipCompress(toSend));
				msg.setProperty("compression", "gzip");
			}
			else {
				msg = new Message(toSend);
				msg.setProperty("compression", "none");
			}

			msg.setContentType(StandardCharsets.UTF_8.name());
			msg.setMessageId(message.getMessageId());
			msg.setExpiryTime(MSG_TIMEOUT_MILLIS);
			
			// Blocks up to the timeout; if it throws, nothing below runs, so the counters and
			// status stay unchanged.
			client.sendEvent(msg, MSG_TIMEOUT_MILLIS);
			logger.debug("Sent message: " + message.getMessage());
			if (LicenseManager.isSubscriptionLicense()) {
				try {
					WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.IOTHUB, serviceConfig.getServiceInstanceName(), variablesCount);
				} catch (Exception e) {
					logger.error("License is under subscription, but ExchangedDataCounter was not found");
				}
			}
			this.dailyMessagesCounter++;
			StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")"));
		}
	}

	public void sendData() {
		
		// The counter resets when the day of month changes, e.g. from 31 to 1.
		if (this.dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
			this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			this.dailyMessagesCounter = 0;
		}
		
		// With the cap on, a counter at the limit, e.g. 1000 of 1000, skips sending until the day
		// changes.
		if (!isMaxDailyEnabled || (dailyMessagesCounter < maxDailyMessages)) {
		
			// Removed before sending; a hub error puts it back at the head of the queue.
			IothubMessage inSending = queue.pollData();
			try {
				encapMessageAndSend(inSending);
			} catch (IllegalStateException e) {
				logger.error(e.getMessage());
			} catch (InterruptedException e) {
				logger.error(e.getMessage());
			} catch (IotHubClientException e) {
				// Only an operation timeout triggers close and reconnect; other hub errors are
				// logged.
				if (inSending != null) {
					queue.addOnHead(inSending);
				}
				// Other codes are only logged; a timeout closes and reopens the client at once,
				// and a failed reopen relies on the retry that connect scheduled.
				if (e.getStatusCode().compareTo(IotHubStatusCode.DEVICE_OPERATION_TIMED_OUT) != 0) {
					logger.error("Failed to send message with iothub status code:" + e.getStatusCode() + ". Cause: " + e.getMessage());
				} else {
					logger.warn("Trying reconnection after timeout received...");
					closeConnection();
					try {
						connect();
					} catch (Exception e1) {
						logger.error("Cannot make reconnection. Retry...");
					}
				}
			}
		}
	}
	
	/**
	 * Inner class so it can update the enclosing sender's connected flag and status entry; the
	 * sender reference is what ConnectionChecker reconnects.
	 */
	class ConnCallback implements IotHubConnectionStatusChangeCallback {
		
		private IothubSender sender;
		
		public ConnCallback(IothubSender sender) {
			this.sender = sender;
		}
		
		@Override
		public void onStatusChanged(ConnectionStatusChangeContext connectionStatusChangeContext) {
			logger.warn("Connection status: " + connectionStatusChangeContext.getNewStatus().name());
			// Every status other than CONNECTED schedules a reconnect check in 10 seconds, unless disposed.
			if (connectionStatusChangeContext.getNewStatus().compareTo(IotHubConnectionStatus.CONNECTED) == 0) {
				connected = true;
				StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Connection established"));
			} else {
				connected = false;
				StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Disconnected. Retrying..."));
				if (!disposed) {
					WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(new ConnectionChecker(sender), 10, TimeUnit.SECONDS);
				}
			}
		}
		
	}
	
	/**
	 * Returns the UTF-8 text gzipped, or null for a null or empty string or when writing fails.
	 */
	public static byte[] gzipCompress(String stringToCompress) {
		
		if (!StringUtils.isEmpty(stringToCompress)) {
			try {
			    ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    GZIPOutputStream gzip = new GZIPOutputStream(bos);
			    OutputStreamWriter osw = new OutputStreamWriter(gzip, StandardCharsets.UTF_8);
			    osw.write(stringToCompress);
			    // Closing the writer flushes it and finishes the gzip stream with its trailer;
			    // reading the bytes before that would give an incomplete stream.
			    osw.close();
			    return bos.toByteArray();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		
		return null;
	}

	/**
	 * The post-decrement test passes for values 10 down to 0, so at most 11 iterations, each
	 * sending at most one message; while not connected it just loops through them.
	 */
	@Override
	public void run() {
		int maxAmountPerRound = 10;
		
		while (!disposed && maxAmountPerRound-- >= 0) {
			try {
				if (connected && queue.hasDataInQueue()) {
					sendData();
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}
}

/*
 * Buffers messages in a queue that can spill to disk and sends them one at a time to Azure IoT Hub
 * as device events through a DeviceClient. The constructor builds the queue and client and tries a
 * first connection. The run loop sends only while the connection callback has set connected and
 * the queue has data. A send that fails with an IotHubClientException puts the message back at the
 * head of the queue. A dropped connection schedules the connection checker ten seconds later. An
 * optional daily cap stops sending until the day of the month changes, and each outcome is posted
 * to StatusAppender under a per-service key.
 */
package com.dranomex.weblogger.iothub;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.iothub.beans.IothubMessage;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.util.HybridQueue;
import com.microsoft.azure.sdk.iot.device.ClientOptions;
import com.microsoft.azure.sdk.iot.device.ConnectionStatusChangeContext;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.IotHubConnectionStatusChangeCallback;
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

public class IothubSender implements Runnable {
	
	protected static final Logger logger = LoggerFactory.getLogger(IothubSender.class);
	
	/**
	 * Used for three things: the client operation timeout, the sendEvent timeout and each
	 * message's expiry time.
	 */
	private int MSG_TIMEOUT_MILLIS = 10000;
	private IothubServiceConfiguration serviceConfig;
	private HybridQueue<IothubMessage> queue;
	private ConnectionChecker connectionChecker;
	private DeviceClient client;
	private IotHubConnectionStatusChangeCallback statusCallback;
	private int dayOfMonth;
	private int maxDailyMessages;
	/**
	 * Counts only sends that returned without an exception; sendData resets it when the day of the
	 * month changes.
	 */
	private int dailyMessagesCounter = 0;
	/**
	 * Volatile because dispose and the connection callback write these flags from other threads
	 * while run reads them in its loop.
	 */
	private volatile boolean disposed = false;
	private volatile boolean connected = false;
	private boolean isMaxDailyEnabled;
	private boolean isGzipCompress;
	private boolean isGzipCommands;
	private String statusString;
	
	public IothubSender(IothubServiceConfiguration config) {
		serviceConfig = config;
		// For service id 3 this gives WEBLOGGER_HOME/data/iothub_3_queue.log, so each service
		// keeps its own backlog file.
		String storageFileName = System.getProperty("WEBLOGGER_HOME")+File.separator+"data"+File.separator+"iothub_"+config.getServiceId()+"_queue.log";
		// Disk storage is turned on unless the service is streaming-only; the configured megabytes
		// become bytes, e.g. 10 MB gives 10 * 1024 * 1024 = 10485760.
		queue = new HybridQueue<>(500, !config.isOnlyStreaming(), storageFileName, new Long((config.getMaxSpaceOnDisk())*1024L*1024L));
		connectionChecker = new ConnectionChecker(this);
		statusCallback = new ConnCallback();
		dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		maxDailyMessages = serviceConfig.getMaxDailySendableMessages();
		isMaxDailyEnabled = serviceConfig.isMaxDailyMessagesSet();
		isGzipCompress = serviceConfig.isGzipPayload();
		isGzipCommands = serviceConfig.isGzipCommands();
		statusString = "IOTHUB_STATUS_"+serviceConfig.getServiceId();
		// Init errors are caught so the sender is still built and can be started; the status entry
		// shows the failure instead.
		try {
			logger.info("Initializing IotHub sender service...");
			initClient(serviceConfig);
			logger.info("Service IotHub sender initialized");
			StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Active"));
		} catch(Exception e) {
			logger.error("Error while init IotHub sender service: "+e.getMessage());
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Error initializing service"));
		}
	}
	
	private void initClient(IothubServiceConfiguration config) throws URISyntaxException, IOException, IotHubClientException {
		ClientOptions.ClientOptionsBuilder clientOptionsBuilder = ClientOptions.builder();
	    SSLContext sslContext = null;
		try {
			// If the SSL context cannot be built, the error is only logged and the client is built
			// without a custom context.
			sslContext = SSLContextBuilder.create().build();
			clientOptionsBuilder.sslContext(sslContext);
		} catch (KeyManagementException | NoSuchAlgorithmException e) {
			logger.error("Init error: "+e);
		}
	    // The SAS token lifetime is given in seconds, so 5184000 is 60 days.
	    clientOptionsBuilder.sasTokenExpiryTime(5184000L);
	    client = new DeviceClient(config.getConnectionStringToHub(), config.getConnectionProtocol(), clientOptionsBuilder.build());
		client.setConnectionStatusChangeCallback(statusCallback, null);
		client.setOperationTimeout(MSG_TIMEOUT_MILLIS);
		// The SDK does no retries of its own; reconnection is left to the connection checker,
		// which the status callback schedules.
		client.setRetryPolicy(new NoRetry());
		
		// The command callback is registered before the connection is opened.
		if(config.isReceivedCommandsEnabled()) {
			client.setMessageCallback(new IothubMessageReceiverEResponse(config, this), null);
		}
		
		// When the first open fails, the callback may not report a status change, so the checker
		// is scheduled here as well.
		try {
			connect();
		}
		catch(Exception e) {
			WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(connectionChecker, 10, TimeUnit.SECONDS);
		}
	}
	
	public void connect() throws IotHubClientException {
	    client.open(false);	
	}
	
	private void closeConnection() {
		logger.info("Closing connection with iothub...");
		try {
			if(client !=null) {
				client.close();
				logger.info("Connection closed");
			}
		} catch (Exception e) {
			logger.error("Error while closing connection with iothub: "+e.getMessage());
		}
	}
	
	public void dispose() {
		logger.info("Disposing sender for IotHub service "+serviceConfig.getServiceId());
		// Setting the flag makes the run loop end after its current pass; the client is closed
		// before the queue.
		disposed = true;
		Thread.currentThread().interrupt();
		closeConnection();
		queue.close();
	}
	
	public int queueSize() {
		return queue.sizeAll();
	}
	
	public void addMessageToQueue(IothubMessage msg) {
		queue.add(msg);
		logger.debug("Adding message in queue. Actual queue status: In memory messages - "+queue.sizeInMemory()+" On disk messages - "+queue.sizeOnDisk());
	}
	
	/**
	 * Inserts the message in the head of the queue
	 */
	public void addMessageWithPriority(IothubMessage msg) {
		// sendData uses this to put back a message whose send failed, so it is the next one to be
		// sent.
		queue.addOnHead(msg);
	}
	
	private void encapMessageAndSend(IothubMessage message) throws IllegalStateException, InterruptedException, IotHubClientException {
		if(message!=null) {
			String toSend = message.getMessage();
			Message msg = null;
			// Data messages are compressed when payload gzip is on, commands when command gzip is
			// on. A command with only payload gzip on falls through and is sent with compression
			// set to none.
			if(isGzipCompress && !message.isCommand()) {
				msg = new Message(gzipCompress(toSend));
				// The compression property lets the receiver tell gzip bytes from plain text.
				msg.setProperty("compression", "gzip");
			} else if(isGzipCommands && message.isCommand()) {
				msg = new Message(gzipCompress(toSend));
				msg.setProperty("compression", "gzip");
			} else {
				msg = new Message(toSend);
				msg.setProperty("compression", "none");
			}
			msg.setContentType(StandardCharsets.UTF_8.name());
			msg.setMessageId(message.getMessageId());
			msg.setExpiryTime(MSG_TIMEOUT_MILLIS);
			client.sendEvent(msg, MSG_TIMEOUT_MILLIS);
			logger.debug("Sent message: "+message.getMessage());
			dailyMessagesCounter++;
			StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success ("+new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date())+")"));
		}
	}
	
	public void sendData() {
		// Comparing only the day of the month means the counter resets on any calendar change,
		// e.g. from the 31st to the 1st.
		if(dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
			dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			dailyMessagesCounter = 0;
		}
		// With a cap of 100 and 100 sends today, it returns before polling, so messages stay
		// queued until the day changes.
		if(isMaxDailyEnabled && dailyMessagesCounter >= maxDailyMessages) {
			return;
		}
		IothubMessage inSending = queue.blockingPollData();
		try {
			encapMessageAndSend(inSending);
		} catch (IotHubClientException e) {
			logger.error(e.getMessage());
			addMessageWithPriority(inSending);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Only the CONNECTED status sets connected; every other status clears it and schedules the
	 * checker again.
	 */
	class ConnCallback implements IotHubConnectionStatusChangeCallback {
		public void onStatusChanged(ConnectionStatusChangeContext connectionStatusChangeContext) {
			logger.warn("Connection status: " + connectionStatusChangeContext.getNewStatus().name());
			if(connectionStatusChangeContext.getNewStatus().compareTo(IotHubConnectionStatus.CONNECTED)==0) {
				connected = true;
				StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Connection established"));
			} else {
				connected=false;
				StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Disconnected. Retrying..."));
				WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(connectionChecker, 10, TimeUnit.SECONDS);
			}
		}
	}
	
	/**
	 * This method compresses a string in GZIP format to be sent to Azure.
	 * @param stringToCompress The string that needs to be compressed to be sent.
	 * @return A gzipped encoded byte array containing the original string in a compressed format.
	 */
	public static byte[] gzipCompress(String stringToCompress) {
	    // Null or empty input returns null without compressing.
	    if (StringUtils.isEmpty(stringToCompress)) {
	        return null;
	    }

	    try {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        GZIPOutputStream gzip = new GZIPOutputStream(bos);
	        OutputStreamWriter osw = new OutputStreamWriter(gzip, StandardCharsets.UTF_8);
	        osw.write(stringToCompress);
	        // Closing the writer flushes it and writes the gzip trailer; reading the buffer before
	        // this would give an incomplete stream.
	        osw.close();
	        
	        return bos.toByteArray();
	    } catch (Exception ex) {
	        logger.error(ex.getMessage());
	    }

	    return null;
	}

	@Override
	public void run() {
		while(!disposed) {
			// Exceptions are caught inside the loop so that one failure does not stop the sender
			// thread.
			try {
				if(connected) {
					if(queue.hasDataInQueue()) {
						sendData();
					}
				}
			} catch(Exception e) {
				logger.error(e.getMessage());
			}
		}
	}
}

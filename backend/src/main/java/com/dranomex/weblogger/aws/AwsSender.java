/*
 * Delivers one service's queued MQTT messages to AWS IoT until stopService is called. Each pass
 * resets the daily quota when the day of month changes, sends from the head of an AwsMessagesQueue
 * while messages and quota remain, then sleeps for the configured delay, or 30 seconds after an
 * error. sendMessage opens the connection lazily and any failure drops it, so the next pass
 * reconnects. Payloads can be gzip-compressed and Base64-encoded, with separate switches for
 * commands and other messages. addPriorityMessageToQueue wakes a sleeping loop so messages put at
 * the head go out without waiting.
 */
package com.dranomex.weblogger.aws;

import com.dranomex.weblogger.exception.WebloggerKeyStoreException;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.amazonaws.services.iot.client.AWSIotException;
import com.amazonaws.services.iot.client.AWSIotTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import jcifs.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsSender extends Thread {

	protected static final Logger logger = LoggerFactory.getLogger(AwsSender.class);


	/**
	 * The last message taken for sending; on a connection error it is put back when the service
	 * only streams.
	 */
	private MqttMsg inSendingMessage;

	private AwsServiceConfiguration serviceConfig;

	private AwsConnection awsConnection;

	private AwsMessagesQueue messagesQueue;

	private int dayOfMonth;

	private int remainingDailyMessages;

	private boolean isMaxDailyEnabled;

	private boolean isOnlyStreaming;

	private boolean isGzipCompress;

	private boolean isGzipCommands;

	private String statusString;

	private int WAIT_TIME_AFTER_DISCONNECT_MILLIS = 30000;

	private volatile boolean interrupted = false;

	/**
	 * Set by run to the sender thread so stopService and addPriorityMessageToQueue can interrupt
	 * its sleep; null until run starts.
	 */
	private Thread current = null;

	private boolean sleeping = false;

	/**
	 * Holds only the received-commands topic, which is passed to each new AwsConnection.
	 */
	private List<String> TopicToSubscribe = null;

	public AwsSender(AwsServiceConfiguration config){
		this.serviceConfig = config;	
		this.TopicToSubscribe = new ArrayList<String>();		
		this.TopicToSubscribe.add(serviceConfig.getReceivedCommandsTopic());		
		// The queue constructor may reload the backup file, so messages left from an earlier run
		// are queued before run starts.
		messagesQueue = new AwsMessagesQueue(serviceConfig);
		this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		this.remainingDailyMessages = serviceConfig.getMaxDailyMessages();
		this.isMaxDailyEnabled = serviceConfig.isMaxDailyMessagesEnabled();
		this.isOnlyStreaming = serviceConfig.isOnlyStreaming();
		this.isGzipCompress = serviceConfig.isGzipPayload();
		this.isGzipCommands = serviceConfig.isGzipCommands();
		this.statusString = "AWS_STATUS" + this.serviceConfig.getServiceId();

		awsConnection = null;
	}

	private void closeConnection(){
		System.out.println("Chiudo connessione");
		try {
			if (awsConnection != null){
				awsConnection.stopThread();
				logger.warn(Thread.currentThread().getName() + " - Chiudo connessione");
				awsConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(Thread.currentThread().getName() + " - Eccezione in fase di chiusura connessione: " + e.getMessage());
		}finally {
			// Clearing the connection in finally, even when disconnect throws, makes the next send
			// open a fresh connection.
			awsConnection = null;
		}
	}


	public void stopService() {
		// The flag is checked at the top of the loop and in the send loop, so the thread ends
		// after its current message and closes the connection; the interrupt cuts a sleep short.
		interrupted = true;
		// Sveglio il thread di invio se sta dormendo
		if (current != null) {
			current.interrupt();
		}
	}


	@Override
	public void run() {
		current = Thread.currentThread();
		boolean connException = false;
		while (true) {
			if (interrupted){
				break;
			}
			sleeping = false;
			try {
				// The quota resets whenever the day of month differs, e.g. moving from the 31st to
				// the 1st.
				if (this.dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)){
					this.remainingDailyMessages = serviceConfig.getMaxDailyMessages();
					this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				}

				// With the daily limit disabled the counter still decrements but is not checked;
				// with it enabled and 3 left, three sends happen, then the loop sleeps until a day
				// change resets it.
				while (!interrupted && (messagesQueue.getBufferSize() > 0) && (!isMaxDailyEnabled || remainingDailyMessages > 0)) {
					logger.debug(Thread.currentThread().getName() + " - Log prima di inviare il messaggio");
					sendMessage();
					remainingDailyMessages--;
					logger.debug(Thread.currentThread().getName() + " - Log dopo aver inviato correttamente il messaggio");
				}
				connException = false;
			} catch (AWSIotException | AWSIotTimeoutException | WebloggerKeyStoreException e){
				e.printStackTrace();
				StatusAppender.getInstance().put(statusString , new ServiceStatus(false, "Connection problems. Retry..."));
				logger.error(Thread.currentThread().getName() + " - Problemi di connessione: "+e.getMessage());
				// The message goes back at the tail; in other modes it is not re-added here.
				if (inSendingMessage != null && isOnlyStreaming){
					messagesQueue.addMessageToQueue(inSendingMessage);
					inSendingMessage = null;
				}
				connException = true;				
				closeConnection();				
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
				StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Error (" + formatter.format(new Date()) + ")"));
			} 
			catch (Exception e){
				System.out.println("Eccezione generica");
				connException = true;				
				closeConnection();				
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
				StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Error (" + formatter.format(new Date()) + ")"));
			} 
			int sleepTime  = connException ? WAIT_TIME_AFTER_DISCONNECT_MILLIS : serviceConfig.getLogTimeDelay();
			sleeping=true;
			try {					
				Thread.sleep(sleepTime);	
			} catch (InterruptedException e) {
				e.printStackTrace();
				logger.warn(Thread.currentThread().getName()+" - " + e.getMessage());
			}

		}

		closeConnection();
	}

	public boolean addMessageToQueue(MqttMsg msg) {
		return messagesQueue.addMessageToQueue(msg);
	}

	public boolean addPriorityMessageToQueue(MqttMsg msg) {

		// Interrupts only while sleeping, so a send in progress is not disturbed; the message goes
		// to the head and is the next one taken.
		if (sleeping){
			current.interrupt();
		}
		return messagesQueue.addPriorityMessageToQueue(msg);
	}

	public MqttMsg getMessage() {
		return messagesQueue.getMessageFromHead();
	}

	public void sendMessage() throws  AWSIotException, AWSIotTimeoutException, WebloggerKeyStoreException, MqttException, MqttPersistenceException {


		//Tento la connessione se la connessione non c'è o se è andata male
		if (awsConnection == null) {			
			logger.debug(Thread.currentThread() + " Sono nella send Message : Attualmente non è connesso provo a connettermi");
			awsConnection = new AwsConnection(this.TopicToSubscribe, serviceConfig, messagesQueue, statusString);
			awsConnection.connect();
			logger.debug(Thread.currentThread() + " Sono nella send Message : Connesso con successo");
		}

		// Null if the queue has emptied, in which case nothing is published.
		MqttMsg message = getMessage();
		// Recorded before publishing, so if publishMessage fails the catch in run can re-queue it.
		inSendingMessage = message;	
		if (message!= null){
			String toSend = message.getMessage();	

			// Non-command payloads are compressed when isGzipCompress is set and commands when
			// isGzipCommands is set; a command with only isGzipCompress set goes out as plain
			// text.
			if((isGzipCompress && !message.isCommand()) || 
					(isGzipCommands && message.isCommand())){

				byte[] compressed = gzipCompress(toSend);
				// gzipCompress returns null for empty input or on error, and the original text is
				// then sent.
				toSend = compressed!=null ? Base64.encode(compressed) : toSend;
				
			}else{
				toSend = message.getMessage();
			}
			logger.debug("AwsMessage=" + toSend);
			awsConnection.publishMessage(message.getTopic(), toSend);
			logger.debug("Pubblicato con successo " + toSend);
		}

	}	

	/**
	 * Publishes the given message at once, bypassing the queue, the daily quota and
	 * inSendingMessage; connection errors propagate to the caller.
	 */
	public void sendMessageNow(MqttMsg message) throws AWSIotException, AWSIotTimeoutException, WebloggerKeyStoreException {

		//Tento la connessione se la connessione non c'è o se è andata male
		if (awsConnection == null) {
			awsConnection = new AwsConnection(this.TopicToSubscribe, serviceConfig, messagesQueue, statusString);
			awsConnection.connect();
		}

		if (message!= null){
			String toSend = message.getMessage();	

			if((isGzipCompress && !message.isCommand()) || 
					(isGzipCommands && message.isCommand())){

				byte[] compressed = gzipCompress(toSend);
				toSend = compressed!=null ? Base64.encode(compressed) : toSend;
				
			}else{
				toSend = message.getMessage();
			}
			logger.debug("AwsMessage=" + toSend);
			awsConnection.publishMessage(message.getTopic(), toSend);
		}

	}	

	public int getMessageQueueSize() {
		if (messagesQueue != null)
			return messagesQueue.getBufferSize();
		else
			return 0;
	}



	private byte[] gzipCompress(String stringToCompress){
		if(!StringUtils.isEmpty(stringToCompress)){
			try{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				GZIPOutputStream gzip= new GZIPOutputStream(bos);
				OutputStreamWriter osw =  new OutputStreamWriter(gzip, StandardCharsets.UTF_8);
				osw.write(stringToCompress);
				// Closing the writer flushes it and finishes the gzip stream with its trailer, so
				// it must come before toByteArray.
				osw.close();
				return bos.toByteArray();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

}

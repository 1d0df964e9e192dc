/*
 * Buffers one service's outgoing MQTT messages in a bounded in-memory deque that it shares with
 * the worker threads it starts. Each add may start an AwsOnFileBackupper, which writes a snapshot
 * of the deque to a file at most every five minutes. Each add may also start an AwsQueueManager,
 * which spills part of the deque to the database or refills it from there. The volatile emptyDb
 * flag is set by the manager and cleared here, and it stops refills once the database yields
 * nothing. Unless the service only streams, construction reloads messages left in the backup file,
 * and consumers take messages from the head.
 */
package com.dranomex.weblogger.aws;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsMessagesQueue {


	/**
	 * Read once per instance from the weblogger.properties key mqttMaxBufferSize, default 500. It
	 * is both the deque capacity and the base of the 70%, 90% and 30% thresholds below, and field
	 * initializers run before the constructor body, so it is already set when the deque is
	 * created.
	 */
	private int MAX_DATA_TABLE_DIM = getWebloggerProperties().getInt("mqttMaxBufferSize", 500);

	/**
	 * A relative path, so it resolves against the working directory; AwsOnFileBackupper builds the
	 * same name from the service id, which is how the restore finds what was saved.
	 */
	private String AWS_QUEQUE_BACKUP_FILE;

	private int serviceId;

	private LinkedBlockingDeque<MqttMsg> messagesQueue;

	protected static final Logger logger = LoggerFactory.getLogger(AwsMessagesQueue.class);

	private Date backupFileTimer;

	private volatile boolean emptyDb = false;

	private Thread backupper = null;

	private AwsServiceConfiguration serviceConfig;

	private int BACKUP_ON_FILE_TIMER_MILLIS = 300000;

	private boolean isOnlyStreaming = false;

	public AwsMessagesQueue(AwsServiceConfiguration serviceConfig) {
		this.serviceConfig = serviceConfig;
		this.serviceId = this.serviceConfig.getServiceId();
		messagesQueue = new LinkedBlockingDeque<MqttMsg>(MAX_DATA_TABLE_DIM);
		AWS_QUEQUE_BACKUP_FILE = "awsQuequeBackupFile_" + serviceId;
		this.backupFileTimer= new Date();
		this.isOnlyStreaming = serviceConfig.isOnlyStreaming();
		if (!isOnlyStreaming){
			// offer never blocks, so restored messages beyond the deque capacity are not added.
			for (MqttMsg restored : restoreFromFile()) messagesQueue.offer(restored);

		}

	}

	/* 
	 * Aggiungo i messaggi in coda così come arrivano
	 * (non necessita ordine temporale)
	 */
	public boolean addMessageToQueue(MqttMsg message) {
		if (message!=null)
		{				
			// Appends at the tail without blocking; if the deque is already at capacity the
			// message is not added, yet the method still returns true.
			messagesQueue.offer(message);
			if (!this.isOnlyStreaming){
				Date now= new Date();
				// A snapshot needs both more than 300000 ms since the last one and more than 10
				// queued messages; the timer is reset before the thread starts, so adds within the
				// next five minutes start no other.
				if (now.getTime()-backupFileTimer.getTime()> BACKUP_ON_FILE_TIMER_MILLIS && messagesQueue.size()>10){
					logger.warn(Thread.currentThread().getName() +" - effettuo backup su file dei messaggi presenti in coda: " + messagesQueue.size());
					backupFileTimer= now;
					new AwsOnFileBackupper(messagesQueue, serviceId).start();
				}

				// Clearing the flag before the check below means a manager starts once the deque
				// passes 70%, e.g. 351 of 500, so it can spill to the database even after earlier
				// refills found the table empty.
				if (messagesQueue.size()>MAX_DATA_TABLE_DIM * 0.7)
					emptyDb = false;

				// At most one manager thread runs at a time; a finished one is replaced on a later
				// add.
				if (!emptyDb && (backupper == null || !backupper.isAlive())){
					backupper= new AwsQueueManager(messagesQueue, MAX_DATA_TABLE_DIM, serviceConfig, this);
					backupper.start();
				}
			}
			// With capacity 500, above 450 the loop polls 150 times from the head, so 451 drops to
			// 301; a poll on an empty deque returns null, so extra passes do nothing.
			if (messagesQueue.size()> MAX_DATA_TABLE_DIM * 0.9 ){
				logger.warn(Thread.currentThread().getName() +" - la dimensione della coda ha superato il 90%");
				for(int counter = 0; counter < MAX_DATA_TABLE_DIM * 0.3; counter++) {
					messagesQueue.poll();
				}
			}

			return true;
		}
		return false;
	}

	/* 
	 * Aggiungo il messaggio in testa alla coda
	 */
	public boolean addPriorityMessageToQueue(MqttMsg message) {
		if (message!=null)
		{				
			// Inserts at the head, the end getMessageFromHead takes next; the overflow trim below
			// also polls from the head, so these messages are the first dropped when it triggers.
			messagesQueue.offerFirst(message);
			if (!this.isOnlyStreaming){
				Date now= new Date();
				if (now.getTime()-backupFileTimer.getTime()> BACKUP_ON_FILE_TIMER_MILLIS && messagesQueue.size()>10){
					logger.warn(Thread.currentThread().getName() +" - effettuo backup su file dei messaggi presenti in coda: " + messagesQueue.size());
					backupFileTimer= now;
					new AwsOnFileBackupper(messagesQueue, serviceId).start();
				}

				if (messagesQueue.size()>MAX_DATA_TABLE_DIM * 0.7)
					emptyDb = false;

				if (!emptyDb && (backupper == null || !backupper.isAlive())){
					backupper= new AwsQueueManager(messagesQueue, MAX_DATA_TABLE_DIM, serviceConfig, this);
					backupper.start();
				}
			}
			if (messagesQueue.size()> MAX_DATA_TABLE_DIM * 0.9 ){
				logger.warn(Thread.currentThread().getName() +" - la dimensione della coda ha superato il 90%");
				for(int counter = 0; counter < MAX_DATA_TABLE_DIM * 0.3; counter++) {
					messagesQueue.poll();
				}
			}

			return true;
		}
		return false;
	}


	private PropertiesConfiguration getWebloggerProperties () {
		return WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties"); 
	}


	/**
	 * Reads serialized MqttMsg objects in file order up to the end of the file, then deletes the
	 * file. Any other exception is logged, the messages read so far are returned and the file is
	 * kept.
	 */
	private List<MqttMsg> restoreFromFile(){

		logger.warn(Thread.currentThread().getName()+ " - Tentativo di ripristino messaggi dal file " + AWS_QUEQUE_BACKUP_FILE);
		List<MqttMsg> toReturn = new ArrayList<MqttMsg>();
		try {
			Object obj;
			File file= new File(AWS_QUEQUE_BACKUP_FILE);
			synchronized (file) {
				// When no backup file exists an empty list is returned at once and nothing is
				// deleted.
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(AWS_QUEQUE_BACKUP_FILE);
					@SuppressWarnings("resource")
					ObjectInputStream ois = new ObjectInputStream(fis);
					try {
						// Reading stops on a null entry or, at the end of the stream, on
						// EOFException.
						while ((obj = ois.readObject()) != null){
							try {
								// An object that is not an MqttMsg throws ClassCastException here;
								// it is logged and skipped, and reading goes on.
								toReturn.add((MqttMsg) obj);
							} catch (Exception e) {						
								logger.error("Errore interno durante il ripristino dei messaggi da file: " +e.getMessage());
							}
						}
					} catch (EOFException eof) {
						// fine del file: tutti i messaggi salvati sono stati letti
					}

					// close resources  
					ois.close();  
					fis.close();  
				} else
					return toReturn;

			}
			// Deleting the file after a full read keeps the same messages from being restored
			// again by a later construction.
			FileUtils.deleteQuietly(file);
			logger.warn("Ripristino da file completato. Ripristinati " + toReturn.size() + " messaggi dal servizio mqtt con serviceId: " + serviceId);
			return toReturn;
		} catch (Exception e) {
			logger.error("Errore generico durante il ripristino dei messaggi da file" +e.getMessage());
			return toReturn;
		}

	}



	/*
	 * Restituisco il primo messaggio in coda e lo rimuovo dalla coda
	 */
	public MqttMsg getMessageFromHead(){
		// Returns null when the deque is empty; AwsSender takes its messages here.
		return messagesQueue.pollFirst();
	}

	/*
	 * Restituisco l'ultimo messaggio in coda e lo rimuovo dalla coda
	 */
	public MqttMsg getMessageFromTail(){
		return messagesQueue.pollLast();
	}

	public int getBufferSize() {
		return messagesQueue.size();
	}

	/**
	 * AwsQueueManager sets this to true when a refill produced no messages.
	 */
	public void setEmptyDb(boolean value){
		emptyDb = value;
	}

	public boolean getEmptyDb(){
		return emptyDb;
	}


}

/*
 * Buffers the outgoing messages of one service in a bounded deque and keeps it from overflowing by
 * spilling to the database and to a file. Each addMessageToQueue may start a file backup thread
 * and a queue manager thread that shares this deque. The manager moves messages to the database
 * when the deque is over 70% full and pulls them back when it is below 20%, unless emptyDb says
 * the database has nothing left. Callers drain the deque through getMessageFromHead or
 * getMessageFromTail. On construction, unless the service only streams, messages saved in the
 * backup file are put back into the deque.
 */
package com.dranomex.weblogger.vodafone;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
import com.dranomex.weblogger.services.thingworx.ThingMessage;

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

public class VodafoneMessagesQueue {

	protected static final Logger logger = LoggerFactory.getLogger(VodafoneMessagesQueue.class);
	/**
	 * Capacity of the deque and base of all thresholds: with the default 500, the manager spills
	 * above 350, restores below 100, and trimming starts above 450.
	 */
	private int MAX_DATA_TABLE_DIM = getVodafoneProperties().getInt("vodafoneMaxBufferSize", 500 ); 
	private String VODAFONE_QUEQUE_BACKUP_FILE;
	private int serviceId;
	private LinkedBlockingDeque<ThingMessage> messagesQueue;
	private Date backupFileTimer;
	/**
	 * Written by the queue manager thread through setEmptyDb and read by producers, hence
	 * volatile. True stops new manager threads from being started until the deque passes 70%
	 * again.
	 */
	private volatile boolean emptyDb = false;
	private Thread backupper = null;
	private VodafoneServiceConfiguration serviceConfig;
	private int BACKUP_ON_FILE_TIMER_MILLIS = 300000; //5 minuti
	private boolean isOnlyStreaming = false;
	
	public VodafoneMessagesQueue(VodafoneServiceConfiguration serviceConfig) {
		
		this.serviceConfig = serviceConfig;
		this.serviceId = this.serviceConfig.getServiceId();		
		messagesQueue = new LinkedBlockingDeque<ThingMessage> (MAX_DATA_TABLE_DIM);
		VODAFONE_QUEQUE_BACKUP_FILE = "vodafoneQuequeBackupFile_"+serviceId;
		backupFileTimer = new Date();
		isOnlyStreaming = serviceConfig.isOnlyStreaming();
		if(!isOnlyStreaming) {
			for (ThingMessage restored : restoreFromFile()) messagesQueue.offer(restored);
		}
		
	}
	
	/**
	 * Funzione che accoda il messaggio nel buffer iniziale
	 * */
	public boolean addMessageToQueue(ThingMessage message){
		
		
		if(message!=null) {
			// add on the bounded deque throws IllegalStateException when the deque is already at
			// capacity.
			messagesQueue.add(message);
			//backup periodico su file della coda
			Date now = new Date();
			// A file backup runs at most once per 5 minutes and only when more than 10 messages
			// are queued; it writes the whole deque, not just the new messages.
			if(now.getTime()-backupFileTimer.getTime()>BACKUP_ON_FILE_TIMER_MILLIS && messagesQueue.size() > 10) {
				
				logger.warn(Thread.currentThread().getName()+ " - effettuo backup su file dei messaggi presenti in coda: "+messagesQueue.size());
				backupFileTimer = now;
				
				System.out.println("EFFETTUO BACKUP SU FILE");
				new VodafoneOnFileBackupper(messagesQueue, this.serviceId).start();
			}
			
			if(messagesQueue.size()>MAX_DATA_TABLE_DIM*0.7) emptyDb = false;
			
			// Only one manager thread runs at a time. A new one is started only once the previous
			// one has finished and the database is not known to be empty.
			if (!emptyDb && (backupper==null|| (!backupper.isAlive()))) {
					backupper = new VodafoneQueueManager(messagesQueue, MAX_DATA_TABLE_DIM, serviceId, this);
					backupper.start();
				}	
			
			if(messagesQueue.size()>MAX_DATA_TABLE_DIM*0.9) {
				logger.warn(Thread.currentThread().getName()+" - la dimensione della coda ha superato il 90%");	
			
					// Drops the oldest messages from the head: with capacity 500 this loop runs
					// 150 times, bringing 451 messages down to 301.
					for(int counter = 0; counter < MAX_DATA_TABLE_DIM*0.3; counter++) messagesQueue.poll();
				}
			return true;
			}

		else return false;
	};
	
	
	private PropertiesConfiguration getVodafoneProperties(){
		return WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");			
	}
	/**
	 * Funzione che recupera la lista di messaggi di vodafone salvati su file
	 * 
	 * */
	private List<ThingMessage> restoreFromFile() {	
		boolean errors = false;
		logger.warn(Thread.currentThread().getName()+" - Tentativo di ripristino messaggi dal file "+VODAFONE_QUEQUE_BACKUP_FILE);
		List<ThingMessage> toReturn = new ArrayList<>();
		File file = new File(VODAFONE_QUEQUE_BACKUP_FILE);
		Object obj;
		try {
			synchronized (file) {
				if(file.exists()) {						
					// ObjectInputStream signals end of stream with EOFException. A full read
					// therefore ends in the outer catch, which also deletes the file; the streams
					// are closed on the way out.
					try (FileInputStream fis = new FileInputStream(VODAFONE_QUEQUE_BACKUP_FILE);
							ObjectInputStream ois = new ObjectInputStream(fis)) {
						while((obj = ois.readObject())!=null) {
							try{
								toReturn.add((ThingMessage) obj);
							}	catch (Exception e) {
								errors = true;
								logger.error(e.getMessage()); 								
							}									
						}
					}
				} else return toReturn;				
			}
			if (!errors) FileUtils.deleteQuietly(file);
			logger.warn("Ripristino da file completato. Ripristinati "+toReturn.size()+" messaggi dal servizio mqtt con serviceId: "+serviceId);
			return toReturn;
		} catch (Exception e) {
			logger.error(e.getMessage());
			FileUtils.deleteQuietly(file);
			return toReturn;
		}	
		
	}
	
	/**
	 * Funzione che preleva dalla testa del buffer un messaggio di vodafone
	 * 
	 * */
	public ThingMessage getMessageFromHead(){
		return messagesQueue.pollFirst();
	}
	
	
	/**
	 * Funzione che preleva dalla coda del buffer un messaggio di vodafone
	 * 
	 * */
	public ThingMessage getMessageFromTail(){
		return messagesQueue.pollLast();
	}

	
	public int getBufferSize() {
		return messagesQueue.size();
	}
	
	
	public void setEmptyDb(boolean value) {
		emptyDb = value;
	}
	
	
	public boolean getEmptyDb() {
		return emptyDb;
	}
}

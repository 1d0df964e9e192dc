/*
 * Runs one balancing pass over a service's message deque on its own thread. The message queue
 * starts a pass on an add when emptyDb is false and no earlier pass is still running. Above 70% of
 * capacity the pass moves the newest 20% into the database; below 20%, and while the database has
 * not been found empty, it pulls the same count back. emptyDb is copied at construction, and an
 * empty restore reports back through setEmptyDb on the owning queue.
 */
package com.dranomex.weblogger.vodafone;

import com.dranomex.weblogger.dao.VodafoneDAO;
import com.dranomex.weblogger.model.entity.VodafoneLog;
import com.dranomex.weblogger.services.thingworx.ThingMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VodafoneQueueManager extends Thread{

	protected static final Logger logger = LoggerFactory.getLogger(VodafoneQueueManager.class);
	private LinkedBlockingDeque<ThingMessage> messagesQueue;
	private float maxQueueSize;
	private int serviceId;
	private boolean emptyDb;
	private VodafoneMessagesQueue queue;
	
	public VodafoneQueueManager(LinkedBlockingDeque<ThingMessage> messagesQueue, int maxQueueSize, int serviceId, VodafoneMessagesQueue messageQueue) {
		this.messagesQueue = messagesQueue;
		this.maxQueueSize = maxQueueSize;
		this.serviceId = serviceId;		
		this.queue = messageQueue;
		this.emptyDb = messageQueue.getEmptyDb();
		
	}
	
	@Override
	public void run() {		
		int howMany;
		// With capacity 500 this is 100 messages per pass.
		howMany = (int) (maxQueueSize*0.2);
		if(messagesQueue.size()>(maxQueueSize*0.7)) {
				
			List<VodafoneLog> messagesToSave = new ArrayList<VodafoneLog>();				
			List<ThingMessage> polledMessages = new ArrayList<ThingMessage>();
			ThingMessage message;
			for(int i = 0; i<howMany; i++) {
				// Taken from the tail, which is the newest end, so the head keeps the oldest
				// messages.
				message = this.messagesQueue.pollLast(); 
				polledMessages.add(message);
				VodafoneLog log = new VodafoneLog(message.getMessageId(), this.serviceId, message.getMessage(), message.getCreationDate());
				messagesToSave.add(log);
				}

			try {
				VodafoneDAO.insertVodafoneLog(messagesToSave);
				logger.warn("Backup effettuato correttamente: messaggi salvati:"+messagesToSave.size()+" Dimensione attuale buffer:"+messagesQueue.size());							
			} catch (Exception e) {
				logger.error(e.getMessage());
				// Put the messages back at the tail in their original order.
				for(int i = polledMessages.size()-1; i>=0; i--) {
					this.messagesQueue.offerLast(polledMessages.get(i));
				}
			}
			
		
		//RIPRISTINO DA DB	
		} else if (!emptyDb&&(messagesQueue.size()<maxQueueSize*0.2)) {		
			
			logger.warn("VODAFONE ServiceId: "+this.serviceId+" Dimensione buffer: "+messagesQueue.size()+" : Estraggo vecchi log da db");
			
			try {									
				List<ThingMessage> messagesToRestore = new ArrayList<ThingMessage>();
				// Reads howMany logs of this service from the database and deletes the same count
				// there before converting them. Logs that fail to convert into a message are
				// skipped.
				List<VodafoneLog> logsList = VodafoneDAO.getLatestElementsByService(howMany, serviceId);
				VodafoneDAO.deleteLatestElementsByService(howMany, serviceId);
				ThingMessage message;
				if(logsList!=null && !logsList.isEmpty()) {
					for(VodafoneLog log : logsList) {
						try {
							message = new ThingMessage(log.getAccountId(), log.getMessageId(), log.getPayload(), log.getTimestamp());							
							messagesToRestore.add(message);
						} catch (Exception e) {							
						} 
					}				
				}
				
				synchronized (messagesQueue) {
					for(ThingMessage msg : messagesToRestore) {
						// offer adds at the tail and returns false without throwing when the deque
						// is full, in which case that message is not queued.
						this.messagesQueue.offer(msg);
					}				
				}
				

				logger.warn("Ripristino da DB effettuato correttamente: messaggi ripristinati:"+messagesToRestore.size()+" Dimensione attuale buffer:"+messagesQueue.size());										
				// An empty restore marks the database as drained, so the queue stops starting
				// manager passes until it fills past 70% again.
				if(messagesToRestore.size()==0) {
					queue.setEmptyDb(true);
					System.out.println("Imposto il flag emptydb a true");
				}
				
			} catch (Exception e) {
				logger.error(e.getMessage());
			}	
			
		}
		
						
	}
	
}

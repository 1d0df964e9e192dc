/*
 * Keeps one service's in-memory message deque between bounds by moving messages to and from the
 * database once a minute. Above 400 queued messages it takes 200 from the tail and saves them.
 * Below 100, while stored rows may remain, it removes the service's rows and appends them back to
 * the deque. The loop stops once dispose() sets the flag.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.dao.repository.MqttMessagesRepository;
import com.dranomex.weblogger.model.entity.MqttMsgDAO;
import com.dranomex.weblogger.services.mqtt.MqttMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks if the mqtt queue is too large and then, if necessary, stores some messages on the db
 * 
 *
 */
public class CumulocityQueueChecker extends Thread{
	
	
	protected static final Logger logger = LoggerFactory.getLogger(CumulocityQueueChecker.class);


	private MqttMessagesRepository repo;
	
	private int serviceId;
	
	private boolean interrupted = false;
	
	/**
	 * Starts true so that the first pass with a short queue checks the database for rows stored
	 * before this checker started.
	 */
	private boolean hasMessagesOnDb = true;
	
	LinkedBlockingDeque<MqttMsg> messages;

	
	public CumulocityQueueChecker(LinkedBlockingDeque<MqttMsg> messages, int serviceId) {
		this.repo = WebLoggerRegistry.get(JPARepositoryRegistry.class).getMqttMessagesRepository();
		
		this.messages = messages;
		
		this.serviceId = serviceId;
	}
			
	@Override
	public void run() {
	 
		while(!this.interrupted) {

			try {
				if(messages.size() > 400)  {
					logger.warn("Queue size for MQTT service "+serviceId +" is "+messages.size()+". Starting saving some messages on db");
					List<MqttMsgDAO> toSave = new ArrayList<MqttMsgDAO>();
					for(int i=0; i<200; i++) {
						// Taking from the tail moves out the last-queued messages and leaves the
						// head in place; for example, 450 queued messages drop to 250.
						MqttMsg msgToSave = messages.pollLast();
						toSave.add(new MqttMsgDAO(msgToSave.getServiceId(), msgToSave.getTopic(), msgToSave.getMessage(), msgToSave.getCreationDate(), msgToSave.isCommand()));
					}
					
					repo.save(toSave);
					// Marks that stored rows now exist, so a later short queue will fetch them.
					this.hasMessagesOnDb = true;
					logger.warn(toSave.size()+" messages for MQTT service "+serviceId +" stored on db");
				}
				else if (messages.size() < 100 && this.hasMessagesOnDb) {
					logger.warn("Retrieve messages for MQTT service "+serviceId +" from db");
					
					// The rows returned by this call are rebuilt into messages; any row that fails
					// the builder check is logged and dropped.
					List<MqttMsgDAO> retrievedDAO = this.repo.deleteByServiceId(serviceId);
					
					// An empty result clears the flag, so later short queues stop querying until
					// the next save sets it again.
					this.hasMessagesOnDb = retrievedDAO != null && !retrievedDAO.isEmpty(); 
					
					List<MqttMsg> retrieved = new ArrayList<MqttMsg>();
					
					for(MqttMsgDAO msgDao : retrievedDAO) {
						try {
							MqttMsg msg = CumulocityMessageBuilder.builder()
									.setServiceId(msgDao.getServiceId())
									.setTopic(msgDao.getTopic())
									.setCreationDate(msgDao.getCreationDate())
									.setIsCommand(msgDao.isCommand())
									.setMessage(msgDao.getMessage())
									.build();
							retrieved.add(msg);
						}
						catch(Exception e) {
							logger.error("Impossible to create mqtt message: "+e.getMessage());
						}
					}
					
					// Restored messages are appended at the tail, after those still queued.
					messages.addAll(retrieved);
					logger.warn(retrieved.size()+" messages for MQTT service "+serviceId +" retrieved from db");
				}
			}
			catch(Exception e) {
				logger.error("Error during checking MQTT queue for service "+serviceId+":"+e.getMessage());
			}
			
			
			try {
				Thread.sleep(1*60*1000);
			}catch (InterruptedException e) {
				// The flag is not changed here; after dispose() it is already set, so the loop
				// ends at its next check.
				logger.warn("Queue checker interrupted");
			}
		}
		
		logger.warn("Queue checker stopped");
	}
	
	public void dispose() {
		this.interrupted = true;
		// wake this checker thread from its sleep
		this.interrupt();
	}
}

/*
 * Keeps an MQTT service's in-memory queue within bounds by spilling messages to the database and
 * pulling them back, checking once a minute until disposed.
 */
package com.dranomex.weblogger.mqttnew;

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

public class QueueChecker extends Thread {
	protected static final Logger logger = LoggerFactory.getLogger(QueueChecker.class);
	private MqttMessagesRepository repo;
	private int serviceId;
	private boolean interrupted = false;
	/**
	 * True until a refill pass finds no rows; each spill sets it again, so the database is queried
	 * only while it may still hold messages.
	 */
	private boolean hasMessagesOnDb = true;

	LinkedBlockingDeque<MqttMsg> messages;

	public QueueChecker(LinkedBlockingDeque<MqttMsg> messages, int serviceId) {
		 repo =  WebLoggerRegistry.get(JPARepositoryRegistry.class).getMqttMessagesRepository();
		 this.messages = messages;
		 this.serviceId = serviceId;
	}

	@Override
	public void run() {
		while (!interrupted) {			
			try {
				// The two thresholds leave a dead band. At 450 messages, 200 move to the database
				// and 250 remain, while sizes from 100 to 400 trigger nothing, so the queue does
				// not bounce between saving and reloading.
				if(messages.size() > 400) {
					logger.warn("Queue size for MQTT service " + serviceId + " is " + messages
							.size() + ". Starting saving some messages on db");
					List<MqttMsgDAO> toSave	= new ArrayList<>();
					for(int i = 0 ; i<200 ; i++) {
						// Takes from the tail, so the messages stored are the ones added last.
						MqttMsg msgToSave = messages.pollLast();
						toSave.add(new MqttMsgDAO(msgToSave.getServiceId(), msgToSave.getTopic(),msgToSave.getMessage(), msgToSave.getCreationDate(),msgToSave.isCommand()));
					}
					repo.save(toSave);
					hasMessagesOnDb = true;
					logger.warn(toSave.size() + " messages for MQTT service " + serviceId + " stored on db");
				} else if (messages.size() < 100 && hasMessagesOnDb) {
					logger.warn("Retrieve messages for MQTT service " + serviceId + " from db");	
					List<MqttMsgDAO> retrievedDAO = repo.deleteByServiceId(serviceId);
					// Starts true so the first short-queue pass always queries; once a pass gets
					// no rows back, later passes skip the database until more messages are saved.
					hasMessagesOnDb = (retrievedDAO != null && !retrievedDAO.isEmpty());
					List<MqttMsg> retrieved = new ArrayList<>();
					for(MqttMsgDAO msgDao : retrievedDAO) {
						try {
							MqttMsg msg = MqttMessageBuilder.builder()
									.setServiceId(msgDao.getServiceId())
									.setTopic(msgDao.getTopic())
									.setCreationDate(msgDao.getCreationDate())
									.setIsCommand(msgDao.isCommand())
									.setMessage(msgDao.getMessage())									
									.build();
							retrieved.add(msg);
						} catch (Exception e) {
							logger.error("Impossible to create mqtt message: "+e.getMessage());
						}					
					}
					// Reloaded messages are appended at the tail, behind those already queued.
					messages.addAll(retrieved);
					logger.warn(retrieved.size() + " messages for MQTT service " + serviceId + " retrieved from db");
				} 
			} catch (Exception e) {
				logger.error("Error during checking MQTT queue for service " + serviceId +":"+e.getMessage());

			}
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				logger.warn("Queue checker interrupted");
			}			
		}
		logger.warn("Queue checker stopped");
	}	
	
	public void dispose() {
		interrupted = true;
		this.interrupt();
	}
}

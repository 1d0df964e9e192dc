/*
 * Makes one balancing pass over the shared message deque and is started by AwsMessagesQueue. Above
 * 70% of capacity it moves up to 20% of capacity from the tail into the database. Below 20%,
 * unless the database was already found empty, it reads up to that many stored logs, deletes them
 * from the table and appends them as messages. Between the two thresholds it does nothing, and an
 * empty refill sets emptyDb on the owning queue so refills stop until the queue next passes 70%.
 */
package com.dranomex.weblogger.aws;

import com.dranomex.weblogger.dao.MqttDAO;
import com.dranomex.weblogger.model.entity.MqttLog;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.mqttnew.MqttMessageBuilder;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsQueueManager extends Thread{

	private LinkedBlockingDeque<MqttMsg> messagesQueue;


	private float maxQueueSize;

	private int serviceId;

	protected static final Logger logger = LoggerFactory.getLogger(AwsQueueManager.class);

	private boolean emptyDb;

	private AwsServiceConfiguration serviceConfig;

	private AwsMessagesQueue queue;

	public AwsQueueManager(LinkedBlockingDeque<MqttMsg>messagesQueue , int maxQueueSize,AwsServiceConfiguration serviceConfig, AwsMessagesQueue messageQueue){
		this.serviceConfig= serviceConfig;
		this.serviceId= this.serviceConfig.getServiceId();
		this.messagesQueue= messagesQueue;
		this.maxQueueSize= maxQueueSize;
		this.queue= messageQueue;
		// A snapshot taken at construction; a change to the queue's flag during this run is not
		// seen here.
		this.emptyDb =  messageQueue.getEmptyDb();

	}

	@Override
	public void run() {
		// With capacity 500, howMany is 100: a spill happens above 350 messages and a refill below
		// 100.
		int howMany = (int)(maxQueueSize*0.2); 
		if (messagesQueue.size() > maxQueueSize * 0.7){

			int counter=0;
			List<MqttLog> messagesToSave = new ArrayList<MqttLog>();
			// Counts attempts, not messages: a null poll still advances counter, so fewer than
			// howMany may be saved.
			while (counter < howMany){
				MqttMsg message= messagesQueue.pollLast();
				if (message!= null){
					MqttLog log = new MqttLog(serviceId, (int)Math.random() , -1, message.getTopic(), message.getMessage(), message.getCreationDate());
					messagesToSave.add(log);
				}
				counter ++;
			}
			try {
				MqttDAO.insertMqttLog(messagesToSave);
				logger.warn("Backup effettuato correttamente: messaggi salvati:"+messagesToSave.size() + " Dimensione attuale buffer:"  + messagesQueue.size());
			} catch (Exception e) {
				logger.error(e.getMessage());
			}

		}else if (!emptyDb && messagesQueue.size()<maxQueueSize*0.2)
		{
			logger.info("Mqtt ServiceId:" + serviceId + " Dimensione buffer:"  + messagesQueue.size() + " : Estraggo vecchi log da db");
			try
			{
				List<MqttMsg> messagesToRestore = new ArrayList<MqttMsg>();
				List<MqttLog> logsList = MqttDAO.getLatestElementsByService(howMany, serviceId);
				// The rows are deleted right after they are read and before conversion, so
				// restored messages leave the table.
				MqttDAO.deleteLatestElementsByService(howMany, serviceId);

				if (logsList != null && !logsList.isEmpty())
				{	
					for(MqttLog log:logsList)
					{
						try
						{
							MqttMsg message = MqttMessageBuilder.builder().setServiceId(log.getServiceId()).setTopic(log.getTopic()).setCreationDate(log.getTimestamp()).setIsCommand(false).setMessage(log.getPayload()).build();
							messagesToRestore.add(message);
						}
						catch(Exception e)
						{
							// A log that cannot be built into a message is skipped.
							continue;
						}
					}
				}
				// Restored messages are appended at the tail, the same end the spill branch polls
				// from.
				for (MqttMsg msg : messagesToRestore)
					messagesQueue.offer(msg);

				logger.info("Ripristino da DB effettuato correttamente: messaggi ripristinati:"  + messagesToRestore.size() + " Dimensione attuale buffer:"  + messagesQueue.size());

				//Alle prossime iterazioni non andrò più a ripristinare (tabella vuota)
				if (messagesToRestore.size()==0)
					queue.setEmptyDb(true);
			}
			catch(Exception e )
			{
				logger.error(e.getMessage());
			}
		}
	}
}

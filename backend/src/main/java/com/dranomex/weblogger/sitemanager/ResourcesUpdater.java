/*
 * Pushes a status update by building a broadcast request and handing it to a new
 * StatusRequestPersistentListener, as if the request had come from the broker; BrokerRunner
 * schedules it every 300 seconds.
 */
package com.dranomex.weblogger.sitemanager;

import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.EmptyPayloadV1;
import com.dranomex.weblogger.sitemanager.persistentlistener.StatusRequestPersistentListener;
import com.dranomex.weblogger.util.SystemUtils;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che si occupa di inviare aggiornamenti alla dashboard del cloud (informazioni di stato)
 */
public class ResourcesUpdater extends Thread {

	protected static final Logger			logger 						= LoggerFactory.getLogger(BrokerRunner.class);

	@Override
	public void run() {
		//Metti foto risorse sull'apposita topic
		logger.info("Invio aggiornamento delle risorse in broadcast");
		
		try {
			RemoteMessage fakeMess = new RemoteMessage(
					RemoteMessage.DESTINATION_BROADCAST, 
					SystemUtils.getSystemName(),  
					UUID.randomUUID().toString(), 
					new EmptyPayloadV1());
			
			new StatusRequestPersistentListener().update(fakeMess);
		
		} catch (Exception e) {
			// Catching everything keeps the fixed-delay schedule alive, since
			// ScheduledExecutorService stops repeating a task whose run throws.
			logger.error(e.getMessage());
		}
	}

}

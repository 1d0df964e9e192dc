/*
 * Starts and stops remote communication. scheduleServices builds a BrokerRunner on the caller's
 * thread and queues it at once on the shared scheduler. shutdown disposes the runner and
 * disconnects the talker registered in WebLoggerRegistry.
 */
package com.dranomex.weblogger.sitemanager;

import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMFactory {

	private static BrokerRunner	runner;
	protected static final Logger logger 						= LoggerFactory.getLogger(SMFactory.class);
	
	public static void scheduleServices() {
		
		/*---------------------------------------
		 * SCHEDULING TASKS
		 *--------------------------------------*/
		ScheduledExecutorService scheduler  = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(),ScheduledExecutorService.class);
		
		// A second call replaces the stored runner, so shutdown then disposes only the newest one.
		runner = new BrokerRunner();
		scheduler.schedule(runner, 0, TimeUnit.MILLISECONDS);
	}
	
	public static void shutdown() {
		try {

			if(runner!=null){
				runner.dispose();
			}

			// BrokerRunner registers its talker only after connecting; disposing first means a
			// retry still queued on the scheduler does nothing.
			MqttTalker talker = WebLoggerRegistry.get(MqttTalker.class);
			if (talker!=null)
				talker.disconnect();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
}

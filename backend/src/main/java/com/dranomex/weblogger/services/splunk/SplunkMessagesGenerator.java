/*
 * Takes one snapshot of the readable data items configured for a Splunk service and queues it as a
 * metric message, driven by a fixed-delay scheduler. Each readable id's current value is read from
 * the DataBuffer held in the registry and stored under that id. Ids that fail to read are left
 * out, so a message may hold fewer fields or none. After enqueueing, the queue length is published
 * as a task attribute.
 */
package com.dranomex.weblogger.services.splunk;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.serviceconfig.SplunkServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplunkMessagesGenerator implements Runnable{

	private static final Logger logger = LoggerFactory.getLogger(SplunkMessagesGenerator.class);
	private SplunkServiceConfiguration config;
	private PersistableQueue<SplunkMetricMessage> queue;

	public SplunkMessagesGenerator(SplunkServiceConfiguration config, PersistableQueue<SplunkMetricMessage> queue) {
		this.config=config;
		this.queue=queue;
	}

	@Override
	public void run() {
		try {
			Map<String, Object> fields=new HashMap<>();
			for(String gId: config.getAuthorizationSet().getReadablesList()) {
				try {
					Data data  = WebLoggerRegistry.get(DataBuffer.class).getData(gId);
					fields.put(gId,data.getValue());
				}catch(Exception e) {
					//Do nothing if gid not present
				}
			}
			SplunkMetricMessage msg=new SplunkMetricMessage(fields);
			queue.addInQueue(msg);
			ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
		}catch(Exception e) {
			logger.error(e.getMessage());
		}

	}
}

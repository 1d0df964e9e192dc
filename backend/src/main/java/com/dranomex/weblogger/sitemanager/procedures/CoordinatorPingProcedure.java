/*
 * Asks the coordinator to identify itself and blocks until it answers or a timeout passes. call
 * registers this object as observer of a per-system reply topic, publishes a PingPayloadV1
 * carrying whatever service and coordinator properties are already stored, then waits on lock.
 * update runs when a reply arrives: it stores the payload, saves the coordinator id and name to
 * Properties and wakes the waiter. replied is never reset, so a second call on the same instance
 * would not wait.
 */
package com.dranomex.weblogger.sitemanager.procedures;

import com.dranomex.remotecomm.costants.ServiceType;
import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.remotecomm.mqtt.TopicListener;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.PingPayloadV1;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.util.SystemUtils;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoordinatorPingProcedure extends TopicListener implements Callable<PingPayloadV1> {
	private static final Logger logger = LoggerFactory.getLogger(CoordinatorPingProcedure.class);
	/**
	 * lock guards replied and pairs the timed wait in call with the notifyAll in update.
	 */
	private Object lock = new Object();
	/**
	 * Maximum wait in milliseconds, passed to Object.wait; zero would mean waiting with no limit.
	 */
	private long WAITING_TIME;
	private MqttTalker mqtt;
	private String destinationTopic;
	private String listenTopic;
	private PingPayloadV1 response;
	private boolean replied;
	
	public CoordinatorPingProcedure(long waitingForResponse, MqttTalker mqtt) throws Exception {
		this.destinationTopic = "services/coordinator/ping";
		this.listenTopic = "services/gateway/" + SystemUtils.getSystemName() + "/coordinatorping/resp";
		// A null talker falls back to the one held in WebLoggerRegistry.
		this.mqtt = mqtt != null ? mqtt : WebLoggerRegistry.get(MqttTalker.class);
		this.WAITING_TIME = waitingForResponse;
	}

	@Override
	public void update(RemoteMessage message) {
		try {
			RemoteMessage msg = checkExpectedPayload(message, PingPayloadV1.class);
			// response is stored before the service type is checked, so a reply from another
			// service type does not wake call early but is still returned once the wait runs out.
			response = (PingPayloadV1) msg.getPayload();
			// Only a COORDINATOR reply saves the coordinator details and releases the waiting
			// call; LoginProcedure reads these details back after pinging.
			if (response.getServiceType().compareTo(ServiceType.COORDINATOR) == 0) {
				// Salvataggio su file delle informazioni del coordinatore
				Properties.save(Props.COORDINATOR_ID.name(), response.getCoordinatorId());
				Properties.save(Props.COORDINATOR_NAME.name(), response.getCoordinatorName());
				
				synchronized (lock) {
					replied = true;
					lock.notifyAll();
				}
			}
		} catch (Exception e) {
			// A payload of the wrong type ends here: it is logged with no wake-up, so call runs to
			// its timeout.
			logger.error(e.getMessage());
		}
	}
	
	@Override
	public PingPayloadV1 call() throws Exception {
		// The observer is registered before sending so that a quick reply cannot arrive unheard.
		mqtt.getMqttCallback().addTopicObserver(listenTopic, this);
		// Needed parameter (at The moment)
		String serviceName = Properties.exists(Props.SERVICE_NAME.name()) ? Properties.getStringProperty(Props.SERVICE_NAME.name()) : null; // not always known
		String coordinatorId = Properties.exists(Props.COORDINATOR_ID.name()) ? Properties.getStringProperty(Props.COORDINATOR_ID.name()) : null; // not always known
		String coordinatorName = Properties.exists(Props.COORDINATOR_NAME.name()) ? Properties.getStringProperty(Props.COORDINATOR_NAME.name()) : null; // not always known
		// Properties not yet stored are sent as null fields, for example on a first ping before
		// any coordinator is known.
		PingPayloadV1 payload = new PingPayloadV1(SystemUtils.getSystemName(), ServiceType.GATEWAY, serviceName, coordinatorId, coordinatorName);
		RemoteMessage msg = new RemoteMessage(SystemUtils.getSystemName(), RemoteMessage.DESTINATION_COORDINATOR, UUID.randomUUID().toString(), payload);
		msg.setReplyAt(listenTopic);
		
		mqtt.sendMessage(destinationTopic, msg);
		synchronized (lock) {
			// The replied check covers a reply that lands between sendMessage and this block;
			// without it the thread would wait the full time after the notify had already
			// happened.
			if (!replied)
				lock.wait(WAITING_TIME);
		}
		
		// The observer is removed whether or not a reply came.
		mqtt.getMqttCallback().removeTopicObserver(listenTopic, this);
		// A null response after the wait is reported as a timeout rather than returned.
		if (response == null)
			throw new TimeoutException("Hub hasn't respond in time");
		
		return response;
	}

}

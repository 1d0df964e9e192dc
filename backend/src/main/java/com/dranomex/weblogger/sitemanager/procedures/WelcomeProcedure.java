/*
 * Announces this gateway to the cloud registrar and records that the announcement was accepted.
 * call needs a stored coordinator id and registers for a coordinator-specific reply topic. It
 * publishes a LoginPayloadV1 carrying only the username, encrypted without timestamp, plus
 * service, coordinator and license fields, then waits on lock until update stores an ack or
 * WAITING_TIME passes. An ack with a true result saves REGISTRATION_TO_CLOUD_SENT and returns
 * true; otherwise the ack's message is thrown.
 */
package com.dranomex.weblogger.sitemanager.procedures;

import com.dranomex.remotecomm.costants.ServiceType;
import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.remotecomm.mqtt.TopicListener;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.AckPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.LoginPayloadV1;
import com.dranomex.remotecomm.utils.Sec;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.util.SystemUtils;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WelcomeProcedure extends TopicListener implements Callable<Boolean> {
	private static final Logger logger = LoggerFactory.getLogger(WelcomeProcedure.class);
	private MqttTalker mqtt;
	private String destinationTopic;
	private String listenTopic;
	private Object lock = new Object();
	private long WAITING_TIME;
	private String username;
	/**
	 * Holds the whole acknowledged message, and only AckPayloadV1 replies are stored.
	 */
	private RemoteMessage response;
	private boolean replied;
	
	/**
	 * Procedura di benvenuto (presentazione al cloud).
	 * @param username
	 * @param time
	 */
	public WelcomeProcedure(MqttTalker mqtt, String username, long time) throws Exception {
		this.destinationTopic = "services/registar/welcome";
		this.mqtt = mqtt;
		this.username = username;
		this.WAITING_TIME = time;
	}
	
	@Override
	public void update(RemoteMessage message) {
		try {
			// A wrong payload type throws before response is set, so call is not woken and times
			// out.
			response = checkExpectedPayload(message, AckPayloadV1.class);
			synchronized (lock) {
				replied = true;
				lock.notifyAll();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	@Override
	public Boolean call() throws Exception {
		String serviceName = Properties.exists(Props.SERVICE_NAME.name()) ? Properties.getStringProperty(Props.SERVICE_NAME.name()) : null; // not always known
		String coordinatorId = Properties.exists(Props.COORDINATOR_ID.name()) ? Properties.getStringProperty(Props.COORDINATOR_ID.name()) : null; // not always known
		String coordinatorName = Properties.exists(Props.COORDINATOR_NAME.name()) ? Properties.getStringProperty(Props.COORDINATOR_NAME.name()) : null; // not always known
		
		// The coordinator must be known beforehand, since no ping is made here.
		if (StringUtils.isEmpty(coordinatorId))
			throw new Exception("Coordinator unknow");	
		
		// For example, coordinator c1 and system gw1 give
		// services/coordinator/c1/welcome/gw1/resp.
		listenTopic = "services/coordinator/" + coordinatorId + "/welcome/" + SystemUtils.getSystemName() + "/resp";
		mqtt.getMqttCallback().addTopicObserver(listenTopic, this);
		
		// Encrypt login information (without timestamp)
		String userCrypted = Sec.encryptNoTime(username);
		
		// The password slot is null, so only the username identifies the user.
		LoginPayloadV1 payload = new LoginPayloadV1(userCrypted, null, null, SystemUtils.getSystemName(), ServiceType.GATEWAY, serviceName, coordinatorId, coordinatorName, LicenseManager.getImageVersion(), LicenseManager.getLicenseVersion());
		RemoteMessage msg = new RemoteMessage(SystemUtils.getSystemName(), RemoteMessage.DESTINATION_REGISTAR, UUID.randomUUID().toString(), payload);
		msg.setReplyAt(listenTopic);
		
		mqtt.sendMessage(destinationTopic, msg);
		synchronized (lock) {
			// Skips the wait if the ack has already arrived after the publish.
			if (!replied)
				lock.wait(WAITING_TIME);
		}
		
		mqtt.getMqttCallback().removeTopicObserver(listenTopic, this);
		// With no stored ack after the wait, the welcome is reported as a timeout.
		if (response == null)
			throw new TimeoutException("Hub hasn't respond in time");
		
		// call never returns false: a negative ack becomes an exception carrying the ack's
		// message.
		if (((AckPayloadV1) response.getPayload()).getResult()) {
			Properties.save(Props.REGISTRATION_TO_CLOUD_SENT.name(), Boolean.TRUE);
			return true;
		} else {
			throw new Exception(((AckPayloadV1) response.getPayload()).getMessage());
		}		
	}

}

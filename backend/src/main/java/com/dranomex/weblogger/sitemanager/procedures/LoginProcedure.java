/*
 * Logs a user in through the registrar and returns the UserLoginInfo it sends back. When no
 * coordinator id is stored, call first runs a CoordinatorPingProcedure, which saves the
 * coordinator details, and then rereads the properties to build the coordinator-specific reply
 * topic. It then registers as observer, publishes the encrypted credentials with service,
 * coordinator and license versions, and waits on lock until update signals or WAITING_TIME
 * elapses.
 */
package com.dranomex.weblogger.sitemanager.procedures;

import com.dranomex.remotecomm.common.entities.UserLoginInfo;
import com.dranomex.remotecomm.costants.ServiceType;
import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.remotecomm.mqtt.TopicListener;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.AckPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.LoginPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.PingPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.UserLoginPayloadV1;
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

public class LoginProcedure extends TopicListener implements Callable<UserLoginInfo> {
	private static final Logger logger = LoggerFactory.getLogger(LoginProcedure.class);
	private Object lock = new Object();
	private long WAITING_TIME;
	private MqttTalker mqtt;
	private String destinationTopic;
	private String listenTopic;
	private String username;
	private String pwd;
	/**
	 * Filled only by a UserLoginPayloadV1 reply; an ack leaves it null.
	 */
	private UserLoginInfo login;
	private boolean replied;
	
	public LoginProcedure(MqttTalker mqtt, String username, String password, long waitingForResponse) throws Exception {
		this.destinationTopic = "services/registar/login/" + SystemUtils.getSystemName() + "/req";
		this.mqtt = mqtt;
		this.username = username;
		this.pwd = password;
		this.WAITING_TIME = waitingForResponse;
	}
	
	@Override
	public UserLoginInfo call() throws Exception {
		// Parametro necessario (al momento)
		String serviceName = Properties.exists(Props.SERVICE_NAME.name()) ? Properties.getStringProperty(Props.SERVICE_NAME.name()) : null; // not always known
		String coordinatorId = Properties.exists(Props.COORDINATOR_ID.name()) ? Properties.getStringProperty(Props.COORDINATOR_ID.name()) : null; // not always known
		String coordinatorName = Properties.exists(Props.COORDINATOR_NAME.name()) ? Properties.getStringProperty(Props.COORDINATOR_NAME.name()) : null; // not always known
		
		if (StringUtils.isEmpty(coordinatorId)) {
			// effettua ping
			CoordinatorPingProcedure ping = new CoordinatorPingProcedure(15000, mqtt);
			PingPayloadV1 ris = ping.call();
			if (ris == null)
				throw new Exception("Coordinator unknow");
		}
		
		// The properties are reread because the ping above may have just saved the coordinator id
		// and name.
		serviceName = Properties.exists(Props.SERVICE_NAME.name()) ? Properties.getStringProperty(Props.SERVICE_NAME.name()) : null; // not always known
		coordinatorId = Properties.exists(Props.COORDINATOR_ID.name()) ? Properties.getStringProperty(Props.COORDINATOR_ID.name()) : null; // not always known
		coordinatorName = Properties.exists(Props.COORDINATOR_NAME.name()) ? Properties.getStringProperty(Props.COORDINATOR_NAME.name()) : null; // not always known
		
		// The reply topic embeds the coordinator id; for example, coordinator c1 and system gw1
		// give services/coordinator/c1/login/gw1/resp.
		listenTopic = "services/coordinator/" + coordinatorId + "/login/" + SystemUtils.getSystemName() + "/resp";
		// Registered before publishing, so an early reply is still delivered to update.
		mqtt.getMqttCallback().addTopicObserver(listenTopic, this);
		
		// Encrypt login information
		String userCrypted = Sec.encrypt(username);
		// Sec.encrypt is used here, unlike the timestamp-free encryptNoTime that WelcomeProcedure
		// applies to the username.
		String pwdCrypted = Sec.encrypt(pwd);
		
		LoginPayloadV1 payload = new LoginPayloadV1(userCrypted, pwdCrypted, null, SystemUtils.getSystemName(), ServiceType.GATEWAY, serviceName, coordinatorId, coordinatorName, LicenseManager.getImageVersion(), LicenseManager.getLicenseVersion());
		RemoteMessage msg = new RemoteMessage(SystemUtils.getSystemName(), RemoteMessage.DESTINATION_REGISTAR, UUID.randomUUID().toString(), payload);
		msg.setReplyAt(listenTopic);
		
		mqtt.sendMessage(destinationTopic, msg);
		synchronized (lock) {
			// Skips the wait if update has already signalled between the publish and this block.
			if (!replied)
				lock.wait(WAITING_TIME);
		}
		
		mqtt.getMqttCallback().removeTopicObserver(listenTopic, this);
		// An ack without login info wakes the wait early but still ends here as a
		// TimeoutException.
		if (login == null)
			throw new TimeoutException("Hub hasn't respond in time");
		
		return login;
	}

	@Override
	public void update(RemoteMessage message) {
		try {
			// Both user-login and ack replies are accepted, and a reply of either type sets
			// replied.
			RemoteMessage msg = checkExpectedPayload(message, UserLoginPayloadV1.class, AckPayloadV1.class);
			if (msg.getPayload() instanceof UserLoginPayloadV1) {
				UserLoginPayloadV1 loginPayload = (UserLoginPayloadV1) msg.getPayload();
				login = loginPayload.getInfo();
			}
			synchronized (lock) {
				replied = true;
				lock.notifyAll();
			}
		} catch (Exception e) {
			// Other payload types are only logged, which leaves call to wait out its timeout.
			logger.error(e.getMessage());
		}
	}

}

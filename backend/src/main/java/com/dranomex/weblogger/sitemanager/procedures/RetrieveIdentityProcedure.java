/*
 * Fetches this gateway's identity from the registrar and stores it locally. call requires a stored
 * coordinator id, registers for a coordinator-specific reply topic, publishes the encrypted
 * credentials and waits until update signals or WAITING_TIME passes. With the details in hand it
 * saves tenant, company and owner user, decrypts and saves the broker client id, username and
 * password, and installs any license file sent along. update accepts identity or ack payloads and
 * wakes the waiting call in either case.
 */
package com.dranomex.weblogger.sitemanager.procedures;

import com.dranomex.remotecomm.costants.ServiceType;
import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.remotecomm.mqtt.TopicListener;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.AckPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.IdentityPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.LoginPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.beans.UserDetailsV1;
import com.dranomex.remotecomm.utils.Sec;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.util.SystemUtils;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveIdentityProcedure extends TopicListener implements Callable<UserDetailsV1> {
	private static final Logger logger = LoggerFactory.getLogger(RetrieveIdentityProcedure.class);
	private Object lock = new Object();
	private long WAITING_TIME;
	private MqttTalker mqtt;
	private String destinationTopic;
	private String listenTopic;
	private String username;
	private String pwd;
	/**
	 * Set only from an IdentityPayloadV1; an ack leaves it null.
	 */
	private UserDetailsV1 identity;
	private boolean replied;
	
	public RetrieveIdentityProcedure(MqttTalker mqtt, String username, String password, long waitingForResponse) throws Exception {
		this.destinationTopic = "services/registar/identity";
		this.mqtt = mqtt;
		this.username = username;
		this.pwd = password;
		this.WAITING_TIME = waitingForResponse;
	}
	
	@Override
	public UserDetailsV1 call() throws Exception {
		String serviceName = Properties.exists(Props.SERVICE_NAME.name()) ? Properties.getStringProperty(Props.SERVICE_NAME.name()) : null; // not always known
		String coordinatorId = Properties.exists(Props.COORDINATOR_ID.name()) ? Properties.getStringProperty(Props.COORDINATOR_ID.name()) : null; // not always known
		String coordinatorName = Properties.exists(Props.COORDINATOR_NAME.name()) ? Properties.getStringProperty(Props.COORDINATOR_NAME.name()) : null; // not always known
		
		// Unlike LoginProcedure this does not ping, so a coordinator must already be known, for
		// example one saved by an earlier CoordinatorPingProcedure.
		if (StringUtils.isEmpty(coordinatorId))
			throw new Exception("Coordinator unknow");	
		
		// For example, coordinator c1 and system gw1 give
		// services/coordinator/c1/identity/gw1/resp.
		listenTopic = "services/coordinator/" + coordinatorId + "/identity/" + SystemUtils.getSystemName() + "/resp";
		mqtt.getMqttCallback().addTopicObserver(listenTopic, this);
		
		// Encrypt login information
		String userCrypted = Sec.encrypt(username);
		String pwdCrypted = Sec.encrypt(pwd);
		
		LoginPayloadV1 payload = new LoginPayloadV1(userCrypted, pwdCrypted, null, SystemUtils.getSystemName(), ServiceType.GATEWAY, serviceName, coordinatorId, coordinatorName, LicenseManager.getImageVersion(), LicenseManager.getLicenseVersion());
		RemoteMessage msg = new RemoteMessage(SystemUtils.getSystemName(), RemoteMessage.DESTINATION_REGISTAR, UUID.randomUUID().toString(), payload);
		msg.setReplyAt(listenTopic);
		
		mqtt.sendMessage(destinationTopic, msg);
		synchronized (lock) {
			// Skips the wait when the reply has already been signalled.
			if (!replied)
				lock.wait(WAITING_TIME);
		}
		
		// The observer is removed before the result is checked, so it is dropped on timeout as
		// well.
		mqtt.getMqttCallback().removeTopicObserver(listenTopic, this);
		// A null identity after the wait means either no reply or only an ack; both surface as
		// TimeoutException.
		if (identity == null)
			throw new TimeoutException("Hub hasn't respond in time");
	
		Properties.save(Props.OWNER_TENANT.name(), identity.getTenantOwner());
		Properties.save(Props.OWNER_COMPANY_ID.name(), identity.getCompanyOwner().getId().toString());
		Properties.save(Props.OWNER_COMPANY_NAME.name(), identity.getCompanyOwner().getName());
		String owner = identity.getUserOwner();
		// Broker credentials are decrypted with decryptNoTime before being saved, so the
		// properties hold them in decrypted form.
		String mqttClientId = Sec.decryptNoTime(identity.getAcl().getMqttClientId());
		String mqttUsername = Sec.decryptNoTime(identity.getAcl().getMqttUsername());
		String mqttPwd = Sec.decryptNoTime(identity.getAcl().getMqttPassword());
		Properties.save(Props.OWNER_USER.name(), owner);
		Properties.save(Props.COORDINATOR_BROKER_CLIENT_ID.name(), mqttClientId);
		Properties.save(Props.COORDINATOR_BROKER_USERNAME.name(), mqttUsername);
		Properties.save(Props.COORDINATOR_BROKER_PASSWORD.name(), mqttPwd);
		
		if (identity.getLicenseFile() != null) {
			try {
				// A relative path, so the zip is written in the process working directory.
				File lic = new File("license.zip");
				FileUtils.writeByteArrayToFile(lic, identity.getLicenseFile().getFile());
				LicenseManager.installNewLicenseFromZip(lic);
			} catch (Exception e) {
				// License failures are logged without the cause and do not stop the identity from
				// being returned.
				logger.error("Error while installing license from cloud");
			}
		}
		
		return identity;
	}

	@Override
	public void update(RemoteMessage message) {
		try {
			// Any other payload type throws here and is logged below, without waking call.
			RemoteMessage msg = checkExpectedPayload(message, IdentityPayloadV1.class, AckPayloadV1.class);
			if (msg.getPayload() instanceof IdentityPayloadV1) {
				IdentityPayloadV1 identityPayload = (IdentityPayloadV1) msg.getPayload();
				identity = identityPayload.getDetails();
			}
			synchronized (lock) {
				replied = true;
				lock.notifyAll();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

}

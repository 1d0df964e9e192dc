/*
 * Connects this gateway to an MQTT broker for remote commands, in two stages. The constructor runs
 * on the caller's thread. It reads the remote-communication properties and builds an MqttTalker
 * with a MqttMessagesDispatcher callback, or leaves it null when the feature is off or no
 * credentials exist. run is submitted to the shared ScheduledExecutorService and connects, queuing
 * itself again every 30 seconds until that works. It then registers the talker in
 * WebLoggerRegistry, attaches one listener per request topic and starts the periodic
 * ResourcesUpdater. dispose only stops runs that have not started yet.
 */
package com.dranomex.weblogger.sitemanager;

import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.sitemanager.persistentlistener.BackupRequestPersistentListener;
import com.dranomex.weblogger.sitemanager.persistentlistener.DeviceConfigurationRequestPersistentListener;
import com.dranomex.weblogger.sitemanager.persistentlistener.DeviceTelemetryRequestPersistentListener;
import com.dranomex.weblogger.sitemanager.persistentlistener.LicenseDeleteRequestPersistentListener;
import com.dranomex.weblogger.sitemanager.persistentlistener.LicenseInstallRequestPersistentListener;
import com.dranomex.weblogger.sitemanager.persistentlistener.LogsRequestPersistentListener;
import com.dranomex.weblogger.sitemanager.persistentlistener.PingPersistentListener;
import com.dranomex.weblogger.sitemanager.persistentlistener.RestoreRequestPersistentListener;
import com.dranomex.weblogger.sitemanager.persistentlistener.StatusRequestPersistentListener;
import com.dranomex.weblogger.sitemanager.persistentlistener.TasksListRequestPersistentListener;
import com.dranomex.weblogger.util.SystemUtils;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che si occupa di connettere l'agent ad un broker mqtt per consentire il supporto alla comunicazione da remoto
 */
public class BrokerRunner extends Thread {

	protected static final Logger 	logger 						= LoggerFactory.getLogger(BrokerRunner.class);
	
	/**
	 * Broker address; when the property is missing, a built-in default URI is used instead.
	 */
	private String					BROKER_HOST 				;
	private String					BROKER_USERNAME 			;
	private String					BROKER_PASSWORD;
	/**
	 * Password for the client key; it may stay null and is passed to setSSLFactory as it is.
	 */
	private String					clientKeyPwd;
	/**
	 * The certificate properties are read as raw values and cast to File, so they must hold File
	 * objects; a value of another type throws ClassCastException out of the constructor, because
	 * these reads sit outside the try block.
	 */
	private File					ca;
	private File					clientCert;
	private File					clientKey;
	/**
	 * Null unless the constructor built a client; the same instance is handed to the dispatcher
	 * and, after a successful connect, to the registry.
	 */
	private MqttTalker 				talker;
	/**
	 * Set by dispose and checked only at the start of run, including the runs queued for a retry.
	 */
	private boolean 				disposed						= false;
	
	public BrokerRunner() {
		
		// A missing property counts as disabled, and then every field below stays null.
		Boolean isRemoteCommEnabled = Properties.exists(Props.REMOTE_COMM_ENABLED.toString())?
				Properties.getBooleanProperty(Props.REMOTE_COMM_ENABLED.toString()):false;
		
		if (isRemoteCommEnabled) {
			
			BROKER_HOST = Properties.exists(Props.COORDINATOR_BROKER_HOST.toString())?
					Properties.getStringProperty(Props.COORDINATOR_BROKER_HOST.toString()):"ssl://broker.example:56121";
			
			// Username and password stay null when absent; StringUtils.isEmpty later treats null
			// and the empty string alike.
			BROKER_USERNAME = Properties.exists(Props.COORDINATOR_BROKER_USERNAME.toString())?
					Properties.getStringProperty(Props.COORDINATOR_BROKER_USERNAME.toString()):null;
					
			BROKER_PASSWORD = Properties.exists(Props.COORDINATOR_BROKER_PASSWORD.toString())?
					Properties.getStringProperty(Props.COORDINATOR_BROKER_PASSWORD.toString()):null;
			
			ca = Properties.exists(Props.COORDINATOR_BROKER_CA_CERT.toString())?
					(File)Properties.getRawProperty(Props.COORDINATOR_BROKER_CA_CERT.toString()):null;
			
			clientCert = Properties.exists(Props.COORDINATOR_BROKER_CLIENT_CERT.toString())?
					(File)Properties.getRawProperty(Props.COORDINATOR_BROKER_CLIENT_CERT.toString()):null;
			
			clientKey = Properties.exists(Props.COORDINATOR_BROKER_CLIENT_KEY_CERT.toString())?
					(File)Properties.getRawProperty(Props.COORDINATOR_BROKER_CLIENT_KEY_CERT.toString()):null;
			
			clientKeyPwd = Properties.exists(Props.COORDINATOR_BROKER_CLIENT_PWD.toString())?
					Properties.getStringProperty(Props.COORDINATOR_BROKER_CLIENT_PWD.toString()):null;
	
			talker = null;
			
			try {
				// Certificate authentication takes precedence and needs all three files. With only
				// a CA and a client certificate but no key file, the code falls to the username
				// and password branch. If those are missing too, talker stays null.
				if (this.ca!=null && clientCert!=null && clientKey!=null) {
					
					// In this branch username and password are passed as null; the CA, client
					// certificate and key go to setSSLFactory as absolute paths, with TLSv1.2 as
					// the protocol.
					talker = new MqttTalker(BROKER_HOST, null, null, SystemUtils.getSystemName());
			        	talker.setSSLFactory("TLSv1.2", this.ca.getAbsolutePath(), this.clientCert.getAbsolutePath(), this.clientKey.getAbsolutePath(), this.clientKeyPwd);
	
				} else if (!StringUtils.isEmpty(BROKER_USERNAME) &&  !StringUtils.isEmpty(BROKER_PASSWORD)) {
					talker = new MqttTalker(BROKER_HOST, BROKER_USERNAME, BROKER_PASSWORD, SystemUtils.getSystemName());
				}
				
	
				if (talker!=null) {
					// The dispatcher gets this same talker so that its connectionLost can
					// reconnect it.
					talker.setMqttCallback(new MqttMessagesDispatcher(this.talker));
				} else {
					logger.error("Impossible to start Remote Connection. No credentials are provided");
				}
				
			} catch (Exception e1) {
				// Any failure here is only logged and the object is still created.
				logger.error("Exception=" + e1);
			}
		}
		
	}
	
	@Override
	public void run() {
		// After dispose, this run and any retry already queued do nothing.
		if (!this.disposed) {
			try {
				/*---------------------------------------
				 * TRY CONNECTION TO BROKER FOR REMOTE COMMUNICATIONS
				 *--------------------------------------*/
				if (!talker.isConnected()) {
					try {
						logger.info("Trying tp connect to broker " + BROKER_HOST + " for remote communication");
						talker.connect();
						logger.info("Connected to broker " + BROKER_HOST );
		
					} catch (Exception e) {
						// On failure, this same runner is queued again on the shared scheduler
						// after 30 seconds and the current run ends. Listeners and the resource
						// updater are therefore set up only once a connection succeeds.
						logger.error("Cannot connect to broker " + BROKER_HOST + " for remote communication" + ":" + e.getMessage());
						// in case of connection error we reschedule current and wait for the next attempt
						WebLoggerRegistry
							.get(ScheduledExecutorService.class.getName(),
									ScheduledExecutorService.class)
							.schedule(this, 30, TimeUnit.SECONDS);
						return;
					}
				}
				
				// Registering after the connect makes the connected talker reachable through
				// WebLoggerRegistry, where RemoteTelemetrySender and SMFactory.shutdown look it up
				// by class.
				WebLoggerRegistry.register(this.talker);
			
				/*---------------------------------------
				 * FILL WITH MQTT LISTENERS
				 *--------------------------------------*/
				this.talker.getMqttCallback().addTopicObserver("services/gateway/ping", new PingPersistentListener());
				// Ping and status each get two listeners, one on a shared topic and one on a topic
				// containing this system's name. The other requests exist only per gateway: for
				// system name gw01, backup arrives on services/gateway/gw01/backup.
				this.talker.getMqttCallback().addTopicObserver("services/gateway/"+SystemUtils.getSystemName()+"/ping", new PingPersistentListener());
				this.talker.getMqttCallback().addTopicObserver("services/gateway/status", new StatusRequestPersistentListener());
				this.talker.getMqttCallback().addTopicObserver("services/gateway/"+SystemUtils.getSystemName()+"/status", new StatusRequestPersistentListener());
				this.talker.getMqttCallback().addTopicObserver("services/gateway/"+SystemUtils.getSystemName()+"/devices/telemetry", new DeviceTelemetryRequestPersistentListener());
				this.talker.getMqttCallback().addTopicObserver("services/gateway/"+SystemUtils.getSystemName()+"/backup", new BackupRequestPersistentListener());
				this.talker.getMqttCallback().addTopicObserver("services/gateway/"+SystemUtils.getSystemName()+"/license/delete", new LicenseDeleteRequestPersistentListener());
				this.talker.getMqttCallback().addTopicObserver("services/gateway/"+SystemUtils.getSystemName()+"/devices/configuration", new DeviceConfigurationRequestPersistentListener());
				this.talker.getMqttCallback().addTopicObserver("services/gateway/"+SystemUtils.getSystemName()+"/license/install", new LicenseInstallRequestPersistentListener());
				this.talker.getMqttCallback().addTopicObserver("services/gateway/"+SystemUtils.getSystemName()+"/logs", new LogsRequestPersistentListener());
				this.talker.getMqttCallback().addTopicObserver("services/gateway/"+SystemUtils.getSystemName()+"/restore", new RestoreRequestPersistentListener());
				// This is the last topic listener. The ResourcesUpdater scheduled next starts
				// immediately and then waits 300 seconds between the end of one run and the start
				// of the next.
				this.talker.getMqttCallback().addTopicObserver("services/gateway/"+SystemUtils.getSystemName()+"/tasks/list", new TasksListRequestPersistentListener());
				
				/*---------------------------------------
				 * UPDATE RESOURCES EVERY FIVE MINUTES
				 *--------------------------------------*/
				WebLoggerRegistry
					.get(ScheduledExecutorService.class.getName(),
							ScheduledExecutorService.class)
					.scheduleWithFixedDelay(new ResourcesUpdater(), 0, 300, TimeUnit.SECONDS);
				
			} catch (Exception e) {
				// Failures after connecting are only logged and nothing is rescheduled; listeners
				// added before the failure stay registered.
				logger.error(e.getMessage());
			}
		}
	}

	/**
	 * Only raises the flag; the broker connection itself is closed by SMFactory.shutdown.
	 */
	public void dispose() {
		this.disposed = true;
		
	}



}

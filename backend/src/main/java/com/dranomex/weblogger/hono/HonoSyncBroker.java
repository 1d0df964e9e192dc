/*
 * Wraps a Paho MqttClient for one Hono service: the constructor reads the MQTT port from the
 * registry, builds the broker URI, and fills MqttConnectOptions with the SSL socket factory, the
 * credentials and QoS, while topics requested before the link is up are kept in topicToSubscribe.
 * connect() opens the link and then re-subscribes every stored topic. connectProcedure() wraps
 * connect() with status reports under statusString, and on failure hands recovery to a
 * HonoConnectionChecker scheduled once on the shared executor. When the port has no TCP address,
 * client, options and topic set stay null, and only the methods that check client for null are
 * then usable.
 */
package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.mqtt.MqttSslUtil;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HonoSyncBroker {

	protected static final Logger logger = LoggerFactory.getLogger(HonoSyncBroker.class);

	private MqttClient client;
	private MqttConnectOptions connectionOptions = null;
	private int QOS = 1;
	/** Checks whether Connection Recovery Task has started **/
	boolean connectionRecoverTaskStarted = false;
	/**
	 * Read only when the constructor builds the MqttClient, so a later setHonoClientId does not
	 * change the id of the existing client.
	 */
	private String honoClientId = SystemUtils.getSystemName();

	private Set<String> topicToSubscribe ;
	
	private String statusString;

	private String createBrokerAddress(String brokerAddress, Integer port, Boolean hasSSLCertificate) {
		String url = brokerAddress;
		if (hasSSLCertificate) {
			url = !brokerAddress.startsWith("ssl://") ? "ssl://" + brokerAddress : brokerAddress;
		} else {
			url = !brokerAddress.startsWith("tcp://") ? "tcp://" + brokerAddress : brokerAddress;
		}
		return url + ":" + port;
	}

	public HonoSyncBroker(HonoServiceConfiguration config) throws MqttException {
		
		// Status key for StatusAppender, e.g. service 7 gives "HONO_STATUS_7".
		statusString = "HONO_STATUS_"+config.getServiceId();

		MqttPort port = (MqttPort) WebLoggerRegistry.get(XcfgService.class).getPort(config.getMqttPortId());
		Boolean hasSSLCertificate = !StringUtils.isBlank(port.getCertificateselected());

		if (!StringUtils.isEmpty(port.getTcpAddress())) {
			topicToSubscribe = new HashSet<String>();
			client = new MqttClient(createBrokerAddress(port.getTcpAddress(), port.getServicePort(), hasSSLCertificate),
					honoClientId, new MemoryPersistence());
			// Blocking client calls wait at most 5000 ms.
			client.setTimeToWait(5000l);
			
			connectionOptions = new MqttConnectOptions();
			// Reconnection is left to connectProcedure and its scheduled recovery task.
			connectionOptions.setAutomaticReconnect(false);
			// With a clean session the broker keeps no subscriptions across connections, which is
			// why connect() subscribes the stored topics again.
			connectionOptions.setCleanSession(true);
			connectionOptions.setMaxInflight(50);

			// Paho reads this value in seconds.
			connectionOptions.setConnectionTimeout(1000);

			// QOS must be set before subscribeTopic below, and it is also the level used by
			// publish.
			setQOS(config.getQOS());

			if (hasSSLCertificate) {
				try {
					connectionOptions.setKeepAliveInterval(30);
					// If building the factory throws, the error is only logged and the options
					// keep no SSL factory.
					connectionOptions.setSocketFactory(MqttSslUtil.getSocketFactory(port));
				} catch (Exception e) {
					logger.error("Error during generating Socket Factory: " + e.getMessage());
				}
			}

			if (!StringUtils.isBlank(config.getBrokerUser())) {
				setUsername(config.getBrokerUser());
				if (!StringUtils.isBlank(config.getBrokerUserPassword())) {
					// The stored password is encrypted and is decrypted here; a blank password
					// becomes an empty char array.
					setPassword(PropertiesEncryptor.getInstance().decrypt(config.getBrokerUserPassword()));
				} else {
					setPassword("");
				}
			}
			
			if(!StringUtils.isEmpty(config.getReceivedCommandsTopic())){
				// The client is not connected yet, so this only adds the topic to topicToSubscribe
				// for connect() to replay.
				subscribeTopic(config.getReceivedCommandsTopic());
			}

		}
	}

	public void setBrokerConnectionOptions(MqttConnectOptions options) {
		connectionOptions = options;
	}

	public String getBrokerUrl() {
		return client.getServerURI();
	}

	public void setUsername(String username) {
		if (username != null)
			connectionOptions.setUserName(username);
	}

	public void setPassword(String password) {
		if (password != null)
			connectionOptions.setPassword(password.toCharArray());
	}

	public void setQOS(int QOS) {
		this.QOS = QOS;
	}

	/** Set mqtt client id **/
	public void setHonoClientId(String mqttClientId) {
		this.honoClientId = mqttClientId;
	}

	/**
	 * Set to true when a Connection Recovery Task is started
	 */
	public void setConnectionRecoverTaskStarted(boolean connectionRecoverTaskStarted) {
		this.connectionRecoverTaskStarted = connectionRecoverTaskStarted;
	}
	
	public void connect() throws MqttSecurityException, MqttException {

		if (!client.isConnected()) {
			
			client.connect(connectionOptions);

			// Each stored topic is first unsubscribed and then subscribed at QOS, and errors are
			// logged per topic so that one failure does not skip the rest.
			if (client.isConnected() && !topicToSubscribe.isEmpty()) {
				
				for(String topic : topicToSubscribe){
					
					try{
						client.unsubscribe(topic);
					}catch(MqttException e){
						logger.error("Error in unsubscribing topic "+ topic +" for Broker "+client.getServerURI()+"="+e);
					}
					
					try{
						client.subscribe(topic, QOS);
					}catch(MqttException e){
						logger.error("Error in subscribing topic "+ topic +" for Broker "+client.getServerURI()+"="+e);
					}
				}
		}
	}
	}
	
	public void connectProcedure() throws MqttException{

		// While a recovery task is marked as started, calls do nothing until
		// setConnectionRecoverTaskStarted(false) clears the flag.
		if (client != null && !client.isConnected() && !connectionRecoverTaskStarted) {

			StatusAppender.getInstance().put(statusString , new ServiceStatus(false, "Trying connecting..."));

			logger.info("Connecting to broker "+client.getServerURI());
			try {
				this.connect();
			} catch (Exception e) {
				logger.error("Error connect to the broker="+e);
				
				StatusAppender.getInstance().put(statusString , new ServiceStatus(false, "Connection problems. Retry..."));

				if (client != null && !client.isConnected()) {
					logger.warn("Starting Connection Recovery Task");
					// The flag is set before scheduling so that concurrent calls cannot start a
					// second checker; the checker runs once, 10000 ms later.
					this.connectionRecoverTaskStarted = true;
					WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(new HonoConnectionChecker(this), 10000l, TimeUnit.MILLISECONDS);
				}
				// The exception is rethrown after recovery is scheduled, so callers still see the
				// failure.
				throw e;
			}		


		}
	}

	public void disconnectForcibly() {
		if (client != null) {
			try {
				client.disconnectForcibly();
			} catch (Exception e) {
				logger.error(e.getMessage() + e.getCause());
			}
		}
	}

	public void disconnect() {
		if (client != null) {
			try {
				client.disconnectForcibly();
			} catch (Exception e) {
				logger.error(e.getMessage() + e.getCause());
			}

			try {
				// After close() Paho does not allow this client to be reused, unlike
				// disconnectForcibly() above.
				client.close();
			} catch (Exception e) {
				logger.error(e.getMessage() + e.getCause());
			}
		}
	}

	public void setCallback(MqttCallback callback) {
		if (client != null) {
			client.setCallback(callback);
		}
	}

	public void reconnect() throws MqttException{
		if (client != null) {
			client.reconnect();
		}
	}

	public void publish(String message, String topic) throws MqttException {
		if (client != null) {
			if (!StringUtils.isEmpty(message) && topic != null) {
				try {
					// Sent as a retained message, so the broker keeps the last payload on the
					// topic for new subscribers; only persistence errors are caught, and other
					// MqttExceptions reach the caller.
					client.publish(topic, message.getBytes(Charset.forName("UTF-8")), QOS, true);
				} catch (MqttPersistenceException e) {
					logger.error("Error while publishing message: " + e.getMessage());
				} 
			}
		}
	}	
	
	public boolean isConnected(){
		return this.client != null && this.client.isConnected();
	}

	public void subscribeTopic(String topic) {
		if (!StringUtils.isEmpty(topic)) {
			// When not connected, the topic is queued in the set (a HashSet, so duplicates
			// collapse) and is subscribed on the next connect().
			if(client.isConnected()){
				try {
					client.unsubscribe(topic);
				} catch (MqttException e) {
					e.printStackTrace();
				}
				try {
					client.subscribe(topic, QOS);
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}else{
				topicToSubscribe.add(topic);
			}
		}
	}

	public MqttConnectOptions getConnectionOptions() {
		return connectionOptions;
	}


}

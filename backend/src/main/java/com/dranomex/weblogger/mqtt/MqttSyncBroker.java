/*
 * Wraps a Paho MqttClient for one configured broker port. The constructor creates the client and
 * its connect options only when a TCP address is set, and adds an SSL socket factory when a
 * certificate mode is chosen. Topics passed to subscribeTopic are remembered and subscribed again
 * after each connect. This is needed because clean sessions drop subscriptions and automatic
 * reconnect is off. connectProcedure reports progress through StatusAppender and, when a connect
 * fails, schedules one BrokerConnectionChecker after 10 seconds. The connectionRecoverTaskStarted
 * flag blocks further attempts until setConnectionRecoverTaskStarted clears it.
 */
package com.dranomex.weblogger.mqtt;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.mqttnew.BrokerConnectionChecker;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.util.SystemUtils;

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

// a class to simplify MQTT API interface
public class MqttSyncBroker {
	
	protected static final Logger logger = LoggerFactory.getLogger(MqttSyncBroker.class);
	
	private MqttClient client;
	
	private MqttConnectOptions connectionOptions = null;
	/**
	 * Used for both subscriptions and publishing.
	 */
	private int QOS = 1; //default "at least once" quality of service
	
	/**
	 * While true, connectProcedure does nothing.
	 */
	boolean connectionRecoverTaskStarted = false;
	
	private String mqttClientId = SystemUtils.getSystemName();
	
	/**
	 * Created only when the port has a TCP address, together with the client.
	 */
	private Set<String> topicToSubscribe;
	
	private String statusString;
	
	public MqttSyncBroker(MqttPort mqttPort, Integer serviceId) throws MqttException {

		// Status key, for example "MQTT_STATUS_3" for service id 3.
		statusString = "MQTT_STATUS_" + serviceId;
		
		Boolean hasSSLCertificate = !StringUtils.isBlank(mqttPort.getCertificateselected());
		
		if (!StringUtils.isEmpty(mqttPort.getTcpAddress())) {
			
			topicToSubscribe = new HashSet<>();
			// Example: a blank configured id, system name "host" and service id 2 give "host_2";
			// with a null service id the result is "host".
			mqttClientId = StringUtils.isBlank(mqttPort.getClientId()) ? SystemUtils.getSystemName() + (serviceId != null ? "_" + serviceId : "") : mqttPort.getClientId();
			// In-memory persistence, so in-flight message state is lost when the process ends.
			client = new MqttClient(MqttSslUtil.createBrokerAddress(mqttPort.getTcpAddress(), mqttPort.getServicePort(), hasSSLCertificate), mqttClientId, new MemoryPersistence());
			client.setTimeToWait(5000); // maximum wait for blocking client actions
			
			connectionOptions = new MqttConnectOptions();
			// Reconnecting is left to connectProcedure's recovery task. With a clean session the
			// broker forgets subscriptions, which is why connect subscribes again.
			connectionOptions.setAutomaticReconnect(false);
			connectionOptions.setCleanSession(true);
			//inflight messages for the broker
			connectionOptions.setMaxInflight(50); 
			// The maximum amount of time to wait for a connection to be estabilished
			connectionOptions.setConnectionTimeout(10);
			
			if (hasSSLCertificate) {
				try {
					// The keep-alive is set only on SSL connections; plain connections use the
					// Paho default.
					connectionOptions.setKeepAliveInterval(30);
					connectionOptions.setSocketFactory(MqttSslUtil.getSocketFactory(mqttPort));
				} 
				catch (Exception e) {
					// The failure is only logged, so the client is still built without the custom
					// factory.
					logger.error("Error during generating Socket Factory: " + e.getMessage());
				}
			}
		}

	}
	

	/**
	 * Replaces the options built in the constructor, including any SSL socket factory. Call
	 * setUsername and setPassword afterwards, since they write into the current options object.
	 */
	public void setBrokerConnectionOptions(MqttConnectOptions options) {
		connectionOptions = options;
	}

	public String getBrokerUrl() {
		return client.getServerURI();
	}
	
	public void setUsername(String username) {
		if(username != null) {
			connectionOptions.setUserName(username);
		}
	}
	
	public void setPassword(String password) {
		if(password != null) {
			connectionOptions.setPassword(password.toCharArray());
		}
	}
	
	public void setQOS(int QOS) {
		this.QOS = QOS;
	}

	/**
	 * Changes only this field; the client built in the constructor keeps its own id.
	 */
	public void setMqttClientId(String mqttClientId) {
		this.mqttClientId = mqttClientId;
	}
	
	public void setConnectionRecoverTaskStarted(boolean connectionRecoverTaskStarted) {
		this.connectionRecoverTaskStarted = connectionRecoverTaskStarted;
	}

	/**
	 * Does nothing when already connected. A failed subscription is logged and does not stop the
	 * remaining topics.
	 */
	public void connect() throws MqttSecurityException, MqttException {
		if (!client.isConnected()) {
			client.connect(connectionOptions);
			//subscribe to all through topicToSubscribe now (only if already connected!)
			if(client.isConnected() && !topicToSubscribe.isEmpty()) {
				for(String topic : topicToSubscribe) {
					try {
						client.subscribe(topic, QOS);
					} catch (MqttException e) {
						logger.error("Error in subscribing topic " + topic + " for Broker " + client.getServerURI() + ":" +  e.getCause());
					}
				}
			}
			
		}
	}
	
	public void connectProcedure() throws MqttException {
		if(!client.isConnected() && !connectionRecoverTaskStarted) {					
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Trying connecting...")); 
			logger.info("Connecting to broker " + client.getServerURI());
							
			try {				
				connect();
			} catch (Exception e) {
				logger.error("Error connect to the broker: " + e.getMessage() + e.getCause());
				StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connection problems. Retry...")); 
				
				// Marks recovery as started before scheduling, so later calls skip until the flag
				// is reset. The exception is then thrown again so the caller sees the failure.
				if(client != null && !client.isConnected()) {
					//ERROR IN CONNECTION
					logger.warn("Starting Connection Recovery Task");
					connectionRecoverTaskStarted = true;
					WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(new BrokerConnectionChecker(this), 10000L, TimeUnit.MILLISECONDS);
				}
				throw e;
			}			
		}					
	}

	public void disconnect() {
		if (client != null) {
			try {
				// Waits up to 5000 ms for work to finish. close runs even if disconnect fails, so
				// the client's resources are still released.
				client.disconnect(5000);
			}
			catch (Exception e) {
				logger.error(e.getMessage() + e.getCause());
			}
			try {
				client.close();
			} 
			catch (Exception e1) {
				logger.error(e1.getMessage() + e1.getCause());
			}
		}
	}
	
	public void setCallback(MqttCallback callback) {
		client.setCallback(callback);
	}
	
	public void publish(String message, String topic) throws MqttException{
		// An empty message or null topic is ignored. Messages are sent as UTF-8 and retained, so
		// the broker keeps the last one per topic for new subscribers. Only persistence errors are
		// caught; other MqttExceptions reach the caller.
		if (client != null && !StringUtils.isEmpty(message) && (topic != null)) {
			try {
				client.publish(topic, message.getBytes(Charset.forName("UTF-8")), QOS, true);
			} 
			catch (MqttPersistenceException e) {
				logger.error("Error while publishing message: " + e.getMessage());
			}
		}
	}
	
	public boolean isConnected() {
		return client.isConnected();
	}

	public void subscribeTopic(String topic) {
		if (!StringUtils.isEmpty(topic)) {
			// The topic is stored whether or not the client is connected, so the next connect
			// subscribes it again. The set ignores duplicates.
			topicToSubscribe.add(topic);
			if (client.isConnected()) {
				try {
					client.subscribe(topic, QOS);
				} catch (MqttException e) {
					// The topic stays in the set, so the next connect tries to subscribe it again.
					e.printStackTrace();
				}
			}
			else {
				topicToSubscribe.add(topic);
			}
		}
	}
	
	public MqttConnectOptions getConnectionOptions() {
		return connectionOptions;
	}
}

package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.mqtt.MqttSslUtil;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.util.SystemUtils;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class used for implementing a facade for the
 * org.eclipse.paho.client.mqttv3.MqttClient
 */
public class TeamviewerBrokerSync {

	protected final static Logger logger = LoggerFactory.getLogger(TeamviewerBrokerSync.class);

	/**
	 * The Mqtt client used for delegating functionality
	 */
	private MqttClient client;

	/**
	 * The configuration for broker connection
	 */
	private MqttConnectOptions connectionOptions = null;

	/**
	 * A thread used for checking if, in case of connection lost, broker is reachable again 
	 */
	private TeamviewerConnectionChecker connectionChecker;

	/**
	 * The QOS level used by the client
	 */
	private int QOS = 1;

	/**
	 * The identifier for teamviewer client
	 */
	private String teamviewerClientId = SystemUtils.getSystemName();

	/**
	 * The set containing all topics that needs to be subscribed by client
	 */
	private Set<String> topicToSubscribe;

	/**
	 * Builds a new {@link TeamviewerBrokerSync} instance using the specified mqtt port to create the connection
	 *
	 * @param mqttPort
	 * @param serviceId
	 * @throws MqttException 
	 */
	public TeamviewerBrokerSync(MqttPort mqttPort, Integer serviceId) throws MqttException {

		final Boolean hasSSLCertificate = !StringUtils.isBlank(mqttPort.getCertificateselected());
		// Without a TCP address, client, options and topic set stay null, so callers need a
		// non-empty address.
		if(!StringUtils.isEmpty(mqttPort.getTcpAddress())) {
			this.topicToSubscribe = new HashSet<>();
			// The port's client id if set, otherwise the system name plus "_" and the service id,
			// e.g. "NAME_3".
			this.teamviewerClientId = !StringUtils.isBlank(mqttPort.getClientId()) ? 
					mqttPort.getClientId() : SystemUtils.getSystemName()  + (serviceId != null ? "_" + serviceId : "");
			// In-memory persistence: in-flight QoS state is lost on restart.
			this.client = new MqttClient(MqttSslUtil.createBrokerAddress(mqttPort.getTcpAddress(), mqttPort.getServicePort().intValue(),
					hasSSLCertificate), teamviewerClientId, new MemoryPersistence());
			// Blocking client calls wait at most 5000 ms.
			client.setTimeToWait(5000);
			this.connectionOptions = new MqttConnectOptions();
			// Reconnects are done by connectionLost and TeamviewerConnectionChecker, not by the
			// client itself.
			this.connectionOptions.setAutomaticReconnect(false);
			// With a clean session the broker drops subscriptions on disconnect, so connect
			// re-subscribes every time.
			this.connectionOptions.setCleanSession(true);
			// Up to 50 unacknowledged publishes at once.
			this.connectionOptions.setMaxInflight(50);
			// Seconds.
			this.connectionOptions.setConnectionTimeout(10);

			if(hasSSLCertificate) {
				try {
					// A 30 s keep-alive is set only with TLS; otherwise the client default
					// applies. If the socket factory fails, connection proceeds without it.
					this.connectionOptions.setKeepAliveInterval(30);
					this.connectionOptions.setSocketFactory(MqttSslUtil.getSocketFactory(mqttPort));
				} catch (Exception e) {
					logger.error("Error during generating Socket Factory: " + e.getMessage());
				}
			}
		}	
	}

	/**
	 * Set connection options for broker
	 * @param options
	 */
	public void setBrokerConnectionOptions(final MqttConnectOptions options) {
		// Replaces all options, including credentials set before, so call this before
		// setUsername/setPassword.
		this.connectionOptions = options;
	}

	/**
	 * Get the broker URL
	 * 
	 * @return string
	 */
	public String getBrokerUrl() {
		return client.getServerURI();
	}

	/**
	 * Set the username to broker
	 *
	 * @param username
	 */
	public void setUsername(final String username) {
		// Null keeps the previous value.
		if (username != null) {
			this.connectionOptions.setUserName(username);
		}
	}

	/**
	 * Set the password to broker
	 *
	 * @param password
	 */
	public void setPassword(final String password) {
		if (password != null) {
			this.connectionOptions.setPassword(password.toCharArray());
		}
	}

	/**
	 * Set the QOS level to publish msgs
	 *
	 * @param QOS
	 */
	public void setQOS(final int QOS) {
		this.QOS = QOS;
	}

	/**
	 * Set the id used for registration to broker
	 * @param teamviewerClientId
	 */
	public void setTeamviewerClientId(final String teamviewerClientId) {
		// The client was created in the constructor with the old id; this only changes the field.
		this.teamviewerClientId = teamviewerClientId;
	}

	/**
	 * Connect to the broker
	 *
	 * @throws MqttException
	 */
	public void connect() throws MqttException {
		if (! client.isConnected()) {
			try {
				client.connect(connectionOptions);
				if (client.isConnected()) {
					// If some topic subscriptions are needed, add those topic and subscribe
					if (!topicToSubscribe.isEmpty()) {
						for (String topic: topicToSubscribe) {
							try {
								client.subscribe(topic, QOS);
							}catch (MqttException e) {
								logger.error("Error in subscribing topic " + topic + " for Broker " + client.getServerURI() + ":" + e.getMessage());
							}
						}
					}
				}
			}catch (Exception e) {
				// If the broker is unreachable check in background if it will be reachable again
				if(client != null && ! client.isConnected() && (connectionChecker == null || ! connectionChecker.isAlive())) {
					connectionChecker = new TeamviewerConnectionChecker(this);
					connectionChecker.setName("Connection Checker for broker " + client.getServerURI());
					connectionChecker.start();
				}
				throw e;
			}
		}
	}

	/**
	 * Disconnect and release resources
	 */
	public void disconnect() {
		if (client != null) {
			try {
				// Waits up to 5000 ms for in-flight work before closing.
				client.disconnect(5000);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				client.close();
			} catch (Exception e1) {
				logger.error(e1.getMessage());
			}
		}
		if(connectionChecker != null && connectionChecker.isAlive())
			connectionChecker.stopChecker();
	}

	/**
	 * Set a {@link MqttCallback} callback which receive a mqtt message
	 * @param callback
	 */
	public void setCallback(MqttCallback callback) {
		client.setCallback(callback);
	}

	/**
	 * Publish an MQTT message with the given message payload
	 *
	 * @param message to publish
	 * @param topic to be sent payload
	 * @throws MqttException, if any error occurs during the message publish
	 */
	public void publish(final String message, final String topic) throws MqttException {
		if (client != null && !StringUtils.isEmpty(message) && topic != null) {
			try {
				// Retained: the broker keeps the last message per topic for new subscribers. Empty
				// messages or null topics are skipped without error.
				client.publish(topic, message.getBytes(Charset.forName("UTF-8")), QOS, true);
			}catch (Exception e) {
				// If the broker is unreachable check in background if it will be reachable again
				if(client != null && ! client.isConnected() && (connectionChecker == null || ! connectionChecker.isAlive())) {
					connectionChecker = new TeamviewerConnectionChecker(this);
					connectionChecker.setName("Connection Checker for broker " + client.getServerURI());
					connectionChecker.start();
				}
				throw e;
			}
		}
	}

	/**
	 * Ask if broker is connected
	 * @return true, if broker is connected, false otherwise
	 */
	public boolean isConnected() {
		return client.isConnected();
	}

	/**
	 * Subscribe given topic
	 * @param topic
	 */
	public void subscribeTopic(final String topic) {
		if (!StringUtils.isEmpty(topic)) {
			// Every topic is kept for subscription on each connect; it is also subscribed at once when connected.
			topicToSubscribe.add(topic);
			if (client.isConnected()) {
				try {
					client.subscribe(topic, QOS);
				} catch (MqttException e) {
					e.printStackTrace();
				}
			} else {
				topicToSubscribe.add(topic);
			}
		}
	}
}

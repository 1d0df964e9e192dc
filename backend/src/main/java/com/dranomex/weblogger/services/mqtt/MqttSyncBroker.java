/*
 * Wraps one synchronous Paho MQTT client built from an MqttPort configuration. The constructor
 * derives the broker address, client id and connect options, and setters can adjust the options
 * before connect(). Topics given to subscribeTopic are kept in a set and subscribed again by
 * connect() and by the callback wrapper after an automatic reconnect, because each session is
 * clean and the broker forgets earlier subscriptions. Text or byte payloads are published at the
 * shared QoS. The expected order is construct, set credentials and callback, connect, then
 * subscribe and publish, and finally disconnect, which also closes the client.
 */
package com.dranomex.weblogger.services.mqtt;

import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.util.SystemUtils;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttSyncBroker {

	protected static final Logger logger = LoggerFactory.getLogger(MqttSyncBroker.class);

	/**
	 * Stays null when the port has no TCP address; of the methods here, only disconnect and
	 * publish(byte[]) check for that.
	 */
	private MqttClient client;
	/**
	 * Built only when a TCP address is given, so setUsername and setPassword need that or a prior
	 * setBrokerConnectionOptions call.
	 */
	private MqttConnectOptions connectionOptions = null;
	/**
	 * Used by every subscribe and publish; setQOS affects only calls made after it.
	 */
	private int QOS = 1;
	/**
	 * The client is created with this id in the constructor, so setMqttClientId afterwards changes
	 * only the field, not the id the broker sees.
	 */
	private String mqttClientId = SystemUtils.getSystemName();
	/**
	 * Null when no TCP address is given; as a set it ignores duplicate topics.
	 */
	private Set<String> topicToSubscribe;

	public MqttSyncBroker(final MqttPort mqttPort, Integer serviceId) throws MqttException {
		// A blank certificate selection means a plain TCP address and no custom socket factory.
		Boolean hasSSLCertificate = !StringUtils.isBlank(mqttPort.getCertificateselected()); // Check if SSL Certificate has been selected
		if (!StringUtils.isEmpty(mqttPort.getTcpAddress())) {
			topicToSubscribe = new HashSet<>();
			// An explicit client id wins; otherwise, with system name "host" and serviceId 7 the
			// id is "host_7", and with a null serviceId it is just "host".
			mqttClientId = !StringUtils.isBlank(mqttPort.getClientId())?mqttPort.getClientId():SystemUtils.getSystemName()+(serviceId!=null ? "_"+serviceId : "");
			client = new MqttClient(MqttSslUtil.createBrokerAddress(mqttPort.getTcpAddress(), mqttPort.getServicePort().intValue(), hasSSLCertificate), 
					mqttClientId,
                    new MemoryPersistence());
			// Timeout set to 15 sec
			client.setTimeToWait(15 * 1000);
			// Automatic reconnect together with a clean session is why the callback wrapper
			// subscribes the stored topics again; at most 50 unacknowledged messages may be in
			// flight, and connecting waits up to 10 seconds.
			connectionOptions = new MqttConnectOptions();
			connectionOptions.setAutomaticReconnect(true);
			connectionOptions.setCleanSession(true);
			connectionOptions.setMaxInflight(50);
			connectionOptions.setConnectionTimeout(10);
			if (hasSSLCertificate) {
				try {
					// The 30-second keep-alive is set only on the SSL path; plain connections keep
					// the library default.
					connectionOptions.setKeepAliveInterval(30);
					connectionOptions.setSocketFactory(MqttSslUtil.getSocketFactory(mqttPort));
				} catch (Exception e) {
					// The error is only logged, so the client then connects without the custom
					// socket factory.
					logger.error("Error during generating Socket Factory: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Replaces the whole options object, including reconnect, clean session and any SSL socket
	 * factory set by the constructor.
	 */
	public void setBrokerConnectionOptions(MqttConnectOptions options) {
		this.connectionOptions = options;
	}

	public String getBrokerUrl() {
		return client.getServerURI();
	}

	public void setUsername(String username) {
		// A null value leaves any existing user name in place.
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

	public void setMqttClientId(String mqttClientId) {
		this.mqttClientId = mqttClientId;
	}

	/**
	 * Does nothing when already connected; a connect failure is thrown, while a failing topic
	 * subscription is logged and the remaining topics are still tried.
	 */
	public void connect() throws MqttSecurityException, MqttException {
		if(!client.isConnected()) {
			client.connect(connectionOptions);
			if(client.isConnected() && !topicToSubscribe.isEmpty()) {
				for(String topic : topicToSubscribe) {
					try {
						client.subscribe(topic, QOS);
					} catch(MqttException e) {
						logger.error("Error in subscribing topic " + topic + " for Broker " + client.getServerURI() + ":" + e.getCause());
					}
				}
			}
		}
	}

	public void disconnect() {
		if(client != null) {
			try {
				// Waits up to 15 seconds for in-flight work; close() runs afterwards even if this
				// failed, releasing the client's resources.
				client.disconnect(15*1000);	// Timeout set to 15 sec
			} catch (Exception e) {
				logger.error(e.getMessage() + e.getCause());
			}
			try {
				client.close();
			} catch (Exception e) {
				logger.error(e.getMessage() + e.getCause());				
			}
		}
	}

	/**
	 * An automatic reconnect opens a clean session without going through connect(), so the stored
	 * topics are subscribed again here once it completes.
	 */
	public void setCallback(MqttCallback callback) {
		// The three callbacks other than connectComplete are forwarded to the caller's callback;
		// only reconnects resubscribe, since the first connection goes through connect().
		client.setCallback(new MqttCallbackExtended() {
			@Override
			public void connectComplete(boolean reconnect, String serverURI) {
				if (reconnect) {
					for (String topic : topicToSubscribe) {
						try {
							client.subscribe(topic, QOS);
						} catch (MqttException e) {
							logger.error("Error in subscribing topic " + topic + " for Broker " + serverURI + ":" + e.getCause());
						}
					}
				}
			}

			@Override
			public void connectionLost(Throwable cause) {
				callback.connectionLost(cause);
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) throws Exception {
				callback.messageArrived(topic, message);
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				callback.deliveryComplete(token);
			}
		});
	}

	public void publish(String message, String topic) throws MqttException {
		// A null or empty string is skipped; otherwise it is encoded as UTF-8.
		if(!StringUtils.isEmpty(message)) {		// Skip empty messages
			publish(message.getBytes(Charset.forName("UTF-8")), topic);
		}
	}

	public void publish(byte[] payload, String topic) throws MqttException {
		// A null client or topic skips the publish silently; only MqttPersistenceException is
		// caught, other MqttExceptions reach the caller.
		if(client != null && topic != null) {
			try {
				// The payload is sent with the retained flag, so the broker keeps the last message
				// of each topic for new subscribers.
				client.publish(topic, payload, QOS, true);
			} catch (MqttPersistenceException e) {
				logger.error("Error while publishing message: " + e.getMessage());
			}
		}
	}

	/**
	 * 
	 * @return TRUE: isConnected, FALSE : !isConnected
	 */
	public boolean isConnected() {
		//Check if it's connected to the broker
		return client.isConnected();
	}

	public void subscribeTopic(String topic) {
		// A null or empty topic is ignored.
		if(!StringUtils.isEmpty(topic)) {
			// The topic is always stored, so every later connect() subscribes it again. When
			// connected, it is also subscribed at once and a failure here is printed.
			topicToSubscribe.add(topic);
			if(client.isConnected()) {
				try {
					client.subscribe(topic, QOS);
				} catch (MqttException e) {
					e.printStackTrace();
				}
			} else {	// Subscribe topic on next connection
				topicToSubscribe.add(topic);
			}
		}
	}

	public MqttConnectOptions getConnectionOptions() {
		return connectionOptions;
	}
}

package com.dranomex.weblogger.services.teamviewer;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.services.mqtt.MqttSslUtil;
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
 * Wraps a Paho MqttClient. Topics requested while disconnected are subscribed on the next connect,
 * and failed connects or publishes start a TeamviewerConnectionChecker.
 */
public class TeamviewerBrokerSync 
{
	protected static final Logger logger = LoggerFactory.getLogger(TeamviewerBrokerSync.class);
	
	private MqttClient client;
	private TeamviewerServiceConfiguration config;
	private MqttConnectOptions connectionOptions = null;
	private TeamviewerConnectionChecker connectionChecker;
	private int QOS = 1;
	private String teamviewerClientId = SystemUtils.getSystemName();
	private Set<String> topicToSubscribe;
	
	/**
	 * Costruttore di default che accetta la configurazione del client senza credenziali
	 * 
	 * @param mqttPort la porta MQTT del broker
	 * @param config la configurazione del client
	 * @throws MqttException
	 */
	public TeamviewerBrokerSync(MqttPort mqttPort, TeamviewerServiceConfiguration config) throws MqttException 
	{
		this.config = config;
		// A selected certificate switches the broker address to SSL and installs a socket factory.
		Boolean hasSSLCertificate = !StringUtils.isBlank(mqttPort.getCertificateselected());

		// With an empty TCP address the client, options and topic set stay null, so the methods
		// that use them need a non-empty address.
		if (!StringUtils.isEmpty(mqttPort.getTcpAddress())) 
		{
			topicToSubscribe = new HashSet<String>();
			// The client ID comes from the port's own ID if set, otherwise the system name plus
			// "_" and the service UUID when one exists.
			teamviewerClientId = !StringUtils.isBlank(mqttPort.getClientId()) ? mqttPort.getClientId() : SystemUtils.getSystemName() + (config.getServiceUUID() != null ? ("_" + config.getServiceUUID()) : ""); 
			client = new MqttClient(MqttSslUtil.createBrokerAddress(mqttPort.getTcpAddress(), mqttPort.getServicePort().intValue(), hasSSLCertificate), teamviewerClientId, new MemoryPersistence());
			// Blocking client actions wait up to 5000 ms.
			client.setTimeToWait(5000);
			connectionOptions = new MqttConnectOptions();
			// Reconnection is left to TeamviewerConnectionChecker rather than Paho. With a clean
			// session the broker drops subscriptions, so connect() subscribes again each time.
			connectionOptions.setAutomaticReconnect(false);
			connectionOptions.setCleanSession(true);
			connectionOptions.setMaxInflight(50);
			connectionOptions.setConnectionTimeout(10);
			
			if (hasSSLCertificate) 
			{
				try 
				{
					// The 30 s keepalive is set only on the SSL path. A socket factory failure is
					// logged and the client is still built.
					connectionOptions.setKeepAliveInterval(30);
					connectionOptions.setSocketFactory(MqttSslUtil.getSocketFactory(mqttPort));
				} catch (Exception e) 
				{
					logger.error("Error during generating Socket Factory: " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Replaces every option, including credentials, so call this before setUsername and
	 * setPassword.
	 */
	public void setBrokerConnectionOptions (MqttConnectOptions options) 
	{
		this.connectionOptions = options;
	}
	
	public String getBrokerUrl() 
	{
		return client.getServerURI();
	}
	
	public void setUsername(String username)
	{
		if (username != null)
			connectionOptions.setUserName(username);
	}
	
	public void setPassword (String password) 
	{
		if (password != null)
			connectionOptions.setPassword(password.toCharArray());
	}
	
	public void setQOS(int QOS) 
	{
		this.QOS = QOS;
	}
	
	/**
	 * Only the field changes; the client was already built with its ID in the constructor.
	 */
	public void setTeamviewerClientId (String teamviewerClientId)
	{
		this.teamviewerClientId = teamviewerClientId;
	}

	/**
	 * Prova a connettere il client se questi non è già connesso.
	 * 
	 * @throws MqttException
	 */
	public void connect() throws MqttException 
	{

		if (!client.isConnected()) 
		{
			try 
			{
				client.connect(connectionOptions);
			
				// The pending topic set is never cleared, so its topics are subscribed again on
				// every reconnect.
				if (client.isConnected() && !topicToSubscribe.isEmpty()) 
				{
					for (String topic :topicToSubscribe) 
					{
						try 
						{
							client.subscribe(topic, QOS);				
						} catch (MqttException e) 
						{
							logger.error("Error in subscribing topic " + topic + " for Broker " + client.getServerURI() + ":" + e.getMessage());
						}
					}	
				}
			} catch(Exception e) 
			{
				
				// At most one live checker is started, and the error is still rethrown to the
				// caller.
				if (client != null && !client.isConnected() && (connectionChecker == null || !connectionChecker.isAlive()) ) 
				{
					connectionChecker = new TeamviewerConnectionChecker (this);
					connectionChecker.setName("Connection Checker for broker " + client.getServerURI());
					connectionChecker.start();
				}
				throw e;
			}
		}
	}
	
	/**
	 * Disconnette e chiude il client.
	 * 
	 */
	public void disconnect() 
	{

		if (client != null)
		{
			try 
			{
				// Waits up to 5000 ms for in-flight work before disconnecting.
				client.disconnect(5000);
			}
			catch (Exception e)
			{
				logger.error(e.getMessage());
			}
			try 
			{
				client.close();
			}
			catch (Exception e)
			{
				logger.error(e.getMessage());
			}
		}

		if (connectionChecker != null && connectionChecker.isAlive())
			connectionChecker.stopChecker();
		
	}
	
	/**
	 * Imposta il callback del client.
	 * 
	 * @param cb il callback da associare al client.
	 */
	public void setCallback(MqttCallback cb)
	{
		client.setCallback(cb);
	}

	
	/**
	 * Invia un messaggio ad uno specifico topic.
	 * 
	 * @param message il messaggio da inviare.
	 * @param topic il topic a cui inviare il messaggio. 
	 * @throws MqttException
	 */
	public void publish(String message, String topic) throws MqttException 
	{

		// An empty message or a null topic is dropped without error.
		if (client != null && !StringUtils.isEmpty(message) && topic != null) 
		{
			try 
			{
			
				// The retained flag makes the broker keep the last message per topic for new
				// subscribers.
				client.publish(topic, message.getBytes(Charset.forName("UTF-8")), QOS, true);
				
				// Messages are counted by occurrences of "varId": a payload with 3 of them counts
				// as 3.
				int messagesCount = StringUtils.countMatches(message, "varId");

				//Upload messages sent 
				if(LicenseManager.isSubscriptionLicense()) {
					try {
						WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.TEAMVIEWER, config.getServiceInstanceName(), messagesCount);
					} catch (Exception e) {
						logger.error("License is under subscription, but ExchangedDataCounter was not found");
					}
				}
				
				
			
			}  catch(Exception e) 
			{
				
				if (client != null && !client.isConnected() && (connectionChecker == null || !connectionChecker.isAlive()) ) 
				{
					connectionChecker = new TeamviewerConnectionChecker (this);
					connectionChecker.setName("Connection Checker for broker " +client.getServerURI());
					connectionChecker.start();
				}
				throw e;
			}
		}
	}


	public boolean isConnected() 
	{
		return client.isConnected();
	}

	
	/**
	 * Sottoscrive un topic.
	 * 
	 * @param topic il topic da sottoscrivere.
	 */
	public void subscribeTopic(String topic) 
	{
		if (!StringUtils.isEmpty(topic))
		{
			// Kept also while connected: with a clean session the broker drops it on disconnect,
			// and connect() subscribes the kept topics again.
			topicToSubscribe.add(topic);
			if (client.isConnected()) 
			{
				try 
				{
					client.subscribe(topic, QOS);
				} 
				catch (MqttException e) 
				{
					// While connected, a failed subscription is only printed; it is tried again on
					// the next connect.
					e.printStackTrace();
				}
			}
			else 
			{
				// Kept for the next connect; a duplicate topic is stored once.
				topicToSubscribe.add(topic);
			}
		}
	}

}

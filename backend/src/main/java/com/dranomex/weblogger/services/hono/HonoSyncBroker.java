package com.dranomex.weblogger.services.hono;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.services.mqtt.MqttSslUtil;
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
    /**
     * While true, connectProcedure returns at once without trying to connect.
     */
    boolean connectionRecoverTaskStarted = false;
    /**
     * The constructor passes this id to the MqttClient, so changing it later through
     * setHonoClientId does not change the id of the client already built.
     */
    private String honoClientId = SystemUtils.getSystemName();
    /**
     * Created only when the port has a TCP address. Topics are added while disconnected and never
     * removed, so connect() subscribes them again after every reconnect.
     */
    private Set<String> topicToSubscribe;
    private String statusString;

    private
    String createBrokerAddress(String brokerAddress, Integer port, Boolean hasSSLCertificate) {
        String url = brokerAddress;
        if (hasSSLCertificate) {
            url = brokerAddress.startsWith("ssl://") ? brokerAddress : "ssl://" + brokerAddress;
        } else {
            url = brokerAddress.startsWith("tcp://") ? brokerAddress : "tcp://" + brokerAddress;
        }
        return url + ":" + port;
    }

    /**
     * When the port has an empty TCP address, nothing is built: client, options and topic set stay
     * null. connectProcedure, publish, setCallback, isConnected and both disconnect methods check
     * for a null client, but connect, getBrokerUrl, setUsername, setPassword and subscribeTopic
     * need a built client or options.
     */
    public HonoSyncBroker(HonoServiceConfiguration config) throws MqttException {
        statusString = "HONO_STATUS_" + config.getServiceId();
        MqttPort port = (MqttPort) WebLoggerRegistry.get(XcfgService.class).getPort(config.getMqttPortId());
        // SSL is chosen only by whether a certificate is selected on the port, not by the port
        // number.
        Boolean hasSSLCertificate = StringUtils.isBlank(port.getCertificateselected()) ? false : true;
        if (!StringUtils.isEmpty(port.getTcpAddress())) {
            this.topicToSubscribe = new HashSet<>();
            this.client = new MqttClient(this.createBrokerAddress(port.getTcpAddress(), port.getServicePort(),
                    hasSSLCertificate),
                    this.honoClientId, new MemoryPersistence());
            this.client.setTimeToWait(5000);
            this.connectionOptions = new MqttConnectOptions();
            // Automatic reconnect is off, so recovery goes through connectProcedure and the
            // scheduled checker. Clean session makes the broker drop subscriptions on each new
            // connection, which is why connect() subscribes again. Paho reads the connection
            // timeout in seconds, unlike the 5000 ms wait time above.
            this.connectionOptions.setAutomaticReconnect(false);
            this.connectionOptions.setCleanSession(true);
            this.connectionOptions.setMaxInflight(50);
            this.connectionOptions.setConnectionTimeout(1000);
            this.setQOS(config.getQOS());
            if (hasSSLCertificate) {
                try {
                    // The keep-alive interval is set only on the SSL path. If building the socket
                    // factory fails, the error is only logged and the options keep the default
                    // factory.
                    this.connectionOptions.setKeepAliveInterval(30);
                    this.connectionOptions.setSocketFactory(MqttSslUtil.getSocketFactory(port));
                } catch (Exception e) {
                    logger.error("Error during generating Socket Factory: " + e.getMessage());
                }
            }
            if (!StringUtils.isBlank(config.getBrokerUser())) {
                this.setUsername(config.getBrokerUser());
                if (!StringUtils.isBlank(config.getBrokerUserPassword())) {
                    // The stored password is decrypted before use. A blank password becomes an
                    // empty one, and without a user no credentials are set at all.
                    this.setPassword(PropertiesEncryptor.getInstance().decrypt(config.getBrokerUserPassword()));
                } else {
                    this.setPassword("");
                }
            }
            if (!StringUtils.isEmpty(config.getReceivedCommandsTopic())) {
                // The client is not connected yet, so this only queues the topic for the first
                // connect().
                this.subscribeTopic(config.getReceivedCommandsTopic());
            }
        }
    }

    /**
     * Replaces the options built by the constructor, so any credentials or socket factory set
     * there are lost unless the new options carry them.
     */
    public void setBrokerConnectionOptions(MqttConnectOptions options) {
        this.connectionOptions = options;
    }

    public String getBrokerUrl() {
        return this.client.getServerURI();
    }

    public void setUsername(String username) {
        if (username != null)
            this.connectionOptions.setUserName(username);
    }

    public void setPassword(String password) {
        if (password != null)
            this.connectionOptions.setPassword(password.toCharArray());
    }

    public void setQOS(int QOS) {
        this.QOS = QOS;
    }

    public void setHonoClientId(String mqttClientId) {
        this.honoClientId = mqttClientId;
    }

    public void setConnectionRecoverTaskStarted(boolean connectionRecoverTaskStarted) {
        this.connectionRecoverTaskStarted = connectionRecoverTaskStarted;
    }

    public void connect() throws MqttSecurityException, MqttException {
        if (!this.client.isConnected()) {
            this.client.connect(this.connectionOptions); // open connection
            // Each queued topic is unsubscribed and then subscribed again. Errors are logged per
            // topic, so one failing topic does not stop the others.
            if (this.client.isConnected() && !this.topicToSubscribe.isEmpty()) {
                for (String topic : this.topicToSubscribe) {
                    try {
                        this.client.unsubscribe(topic);
                    } catch (MqttException e) {
                        logger.error("Error in unsubscribing topic " + topic + " for Broker "
                                + this.client.getServerURI() + "=" + e);
                    }
                    try {
                        this.client.subscribe(topic, QOS); // subscribe to topic
                    } catch (MqttException e) {
                        logger.error("Error in subscribing topic " + topic + " for Broker " + this.client.getServerURI()
                                + "=" + e);
                    }
                }
            }
        }
    }

    public void connectProcedure() throws MqttException {
        // Also skipped when no client was built, or while a recovery task is pending.
        if (this.client != null && !this.client.isConnected() && !this.connectionRecoverTaskStarted) {
            /** update service status **/
            StatusAppender.getInstance().put(this.statusString, new ServiceStatus(false, "Trying connecting..."));
            logger.info("Connecting to broker " + this.client.getServerURI());
            try {
                this.connect();
            } catch (Exception e) {
                logger.error("Error connect to the broker=" + e);
                /** update service status **/
                StatusAppender.getInstance().put(this.statusString,
                        new ServiceStatus(false, "Connection problems. Retry..."));
                if (this.client != null && !this.client.isConnected()) {
                    logger.warn("Starting Connection Recovery Task");
                    // The flag is set before scheduling so that calls made before the checker runs
                    // do nothing. The exception is still thrown back to the caller after the retry
                    // is scheduled.
                    this.connectionRecoverTaskStarted = true;
                    WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(
                            new HonoConnectionChecker(this), 10000,
                            TimeUnit.MILLISECONDS);
                }
                throw e;
            }
        }
    }

    public void disconnectForcibly() {
        if (this.client != null) {
            try {
                this.client.disconnectForcibly();
            } catch (Exception e) {
                logger.error(e.getMessage() + e.getCause());
            }
        }
    }

    public void disconnect() {
        if (this.client != null) {
            try {
                this.client.disconnectForcibly();
            } catch (Exception e) {
                logger.error(e.getMessage() + e.getCause());
            }
            try {
                // Closing frees the Paho client, but the field keeps the closed instance, so
                // isConnected and the other methods still call it afterwards.
                this.client.close();
            } catch (Exception e1) {
                logger.error(e1.getMessage() + e1.getCause());
            }
        }
    }

    public void setCallback(MqttCallback callback) {
        if (this.client != null) {
            this.client.setCallback(callback);
        }
    }

    public void reconnect() throws MqttException {
        if (this.client != null) {
            this.client.reconnect();
        }
    }

    public void publish(String message, String topic) throws MqttException {
        // A null or empty message is dropped without publishing or error. Text is sent as UTF-8.
        if (!StringUtils.isEmpty(message)) {
            this.publish(message.getBytes(Charset.forName("UTF-8")), topic);
        }
    }

    public void publish(byte[] payload, String topic) throws MqttException {
        if (this.client != null && topic != null) {
            try {
                // Messages are retained, so the broker hands the last one on each topic to new
                // subscribers. Only persistence errors are caught here; other MqttExceptions reach
                // the caller.
                this.client.publish(topic, payload, QOS, true);
            } catch (MqttPersistenceException e) {
                logger.error("Error while publishing message: " + e.getMessage());
            }
        }
    }

    public boolean isConnected() {
        return this.client != null && this.client.isConnected();
    }

    public void subscribeTopic(String topic) {
        if (!StringUtils.isEmpty(topic)) {
            // A topic subscribed while connected is not added to the set, so connect() does not
            // renew it after a reconnect with clean session.
            if (this.client.isConnected()) {
                try {
                    this.client.unsubscribe(topic);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                try {
                    this.client.subscribe(topic, QOS);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            } else {
                this.topicToSubscribe.add(topic);
            }
        }
    }

    public MqttConnectOptions getConnectionOptions() {
        // Returns the live options object, so changes made to it apply to the next connect.
        return this.connectionOptions;
    }
}

package com.dranomex.weblogger.protocol.support;

import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.schema.xcfg.MqttPort;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;

import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * An MQTT broker (Moquette, in memory) on 127.0.0.1 and a publisher client, for the protocols whose
 * machines push their values over MQTT; the xcfg MQTT port points the logger at it.
 */
public final class BrokerTestSupport implements AutoCloseable {

	private final Server broker = new Server();
	private final MqttClient publisher;
	private final int port;

	public BrokerTestSupport() throws Exception {
		// Picks a free port before the broker starts, so that port() and the publisher's URL use
		// the same number.
		port = ProtocolTestSupport.freePort();
		Properties p = new Properties();
		p.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
		p.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(port));
		p.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
		// Anonymous access is needed because the publisher connects without credentials.
		p.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
		p.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
		broker.startServer(new MemoryConfig(p));
		// MemoryPersistence keeps the client's in-flight messages in memory, so nothing is written
		// to disk.
		publisher = new MqttClient("tcp://127.0.0.1:" + port, "test-machine", new MemoryPersistence());
		publisher.connect();
	}

	/** The xcfg MQTT port as the configuration gives it: broker address and service port. */
	public MqttPort port() {
		// Builds a new MqttPort on every call, always with port id 1, a 1000 ms timeout and a 1000
		// ms poll delay.
		MqttPort mqttPort = new MqttPort();
		mqttPort.setPortId(1);
		mqttPort.setTimeout((short) 1000);
		mqttPort.setPollDelayTime(1000);
		mqttPort.setTcpAddress("127.0.0.1");
		mqttPort.setServicePort(port);
		return mqttPort;
	}

	public void publish(String topic, String payload, boolean retained) throws Exception {
		// Publishes at QoS 1, with the payload encoded as UTF-8.
		publisher.publish(topic, payload.getBytes("UTF-8"), 1, retained);
	}

	@Override
	public void close() throws Exception {
		// The finally block stops the broker even when disconnecting or closing the client throws.
		try {
			publisher.disconnect();
			publisher.close();
		} finally {
			broker.stopServer();
		}
	}
}

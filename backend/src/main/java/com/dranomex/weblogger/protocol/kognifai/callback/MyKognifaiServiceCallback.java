/*
 * Receives MQTT messages and stores the latest value for each time series in a map shared with its
 * owner. Each payload is a protobuf container whose inner array is gzip-compressed: messageArrived
 * parses the container, inflates the array with decompressGzip, parses the result, and keeps only
 * wrappers of the timeseries subprotocol. Writes to the map lock on the map itself, the lock its
 * readers also use, because the MQTT client calls back on its own thread.
 */
package com.dranomex.weblogger.protocol.kognifai.callback;

import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import kognifai.serialization.KognifaiSerialization;
import kognifai.serialization.KognifaiSerializationTimeseries;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyKognifaiServiceCallback implements MqttCallback {
	/**
	 * The map is owned by the caller, which reads and removes entries; keys are external ids and
	 * values are the first value of the first event.
	 */
	private HashMap<String, Double> hash_messages;
	private static final Logger logger = LoggerFactory.getLogger(MyKognifaiServiceCallback.class);

	public MyKognifaiServiceCallback(HashMap<String, Double> hash_messages) {
		this.hash_messages = hash_messages;
	}

	@Override
	public void connectionLost(Throwable cause) {

	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		Parser<KognifaiSerialization.MessageArrayContainer> parser = KognifaiSerialization.MessageArrayContainer.parser();
		KognifaiSerialization.MessageArrayContainer container = parser.parseFrom(message.getPayload());

		ByteArrayInputStream stream = new ByteArrayInputStream(
				this.decompressGzip(container.getMessageArrayBytes().toByteArray()));
		KognifaiSerialization.MessageArray array = KognifaiSerialization.MessageArray.parseFrom(stream);

		for (KognifaiSerialization.MessageWrapper msg : array.getMessagesList()) {
			logger.debug("SubprotocolMessageType:" + msg.getSubprotocolMessageType() + "\t");
			logger.debug("SubprotocolNumber:" + msg.getSubprotocolNumber() + "\t");

			if (msg.getSubprotocolMessageType()
					== KognifaiSerialization.KnownSubprotocols.TimeseriesProtocol.getNumber()) {

				KognifaiSerializationTimeseries.TimeseriesDoublesReplicationMessage ts = KognifaiSerializationTimeseries.TimeseriesDoublesReplicationMessage
						.parseFrom(msg.getMessageBytes());
				// A message with no events, or whose first event has no values, is skipped so that
				// getValues(0) is never called on an empty list.
				if (ts.getEventsCount() == 0 || ts.getEvents(0).getValuesCount() == 0) {
					logger.debug("ID:" + ts.getExternalId() + " senza valori\r\n");
					continue;
				}
				logger.debug("ID:" + ts.getExternalId() + "\t\t");
				logger.debug("Value:" + ts.getEvents(0).getValues(0) + "\t");
				// Salvo [ID - Value] in HashMap
				synchronized (this.hash_messages) {
					// A later message for the same id overwrites a value not yet read; the
					// timestamp below is only logged, not stored.
					this.hash_messages.put(ts.getExternalId(), ts.getEvents(0).getValues(0));
				}
				long tsec = ts.getEvents(0).getTimestamp().getSeconds();
				logger.debug("TS:" + tsec + "\r\n");
			}
		}
	}

	/**
	 * Metodo per decodificare arrivo GZIP
	 */
	private byte[] decompressGzip(byte[] messageBytes) {
		try {
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(messageBytes));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies the inflated stream in 1024-byte chunks until read returns -1 at end of data.
			while ((len = gis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			gis.close();
			return baos.toByteArray();
		} catch (Exception e) {
			// Any failure, including input that is not gzip, is logged and yields null.
			logger.error(e.getMessage());
			return null;
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	public boolean hasNewMessages() {
		synchronized (this.hash_messages) {
			return (!this.hash_messages.isEmpty());
		}
	}

	public void clearAll() {
		// The null check comes before locking, since synchronizing on a null reference throws.
		if (this.hash_messages != null) {
			synchronized (this.hash_messages) {
				this.hash_messages.clear();
			}
		}
	}
}

/*
 * Receives raw MQTT messages for the broker client. It rebuilds them as RemoteMessage objects
 * through Java serialization, limited to a name-based class allowlist. Only messages meant for
 * this gateway are forwarded to the observers held by CustomMqttCallback. On connection loss it
 * keeps reconnecting the same MqttTalker it was built with.
 */
package com.dranomex.weblogger.sitemanager;

import com.dranomex.remotecomm.mqtt.CustomMqttCallback;
import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.weblogger.util.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che gestisce l'elaborazione di un messaggio giunto dal broker mqtt
 * NON SI LIMITA A NOTIFICARE I MESSAGGI AGLI ISCRITTI MA L'ISCRIZIONE AI MESSAGGI AVVIENE IN
 * BASE AI pattern delle topic a cui gli observer si sono registrati.
 */
public class MqttMessagesDispatcher extends CustomMqttCallback {

	protected static final Logger logger = LoggerFactory.getLogger(MqttMessagesDispatcher.class);
	
	private MqttTalker						 		talker;
	/**
	 * The talker passed here should be the one this callback is installed on, since connectionLost
	 * reconnects it.
	 */
	public MqttMessagesDispatcher(MqttTalker client) {
		super(client);
		this.talker = client;
	}

	/**
	 * Metodo da implementare per la gestione del messaggio in ingresso. 
	 * Incapsulato in un try catch e gestisce eccezioni
	 */
	@Override public void incomingMessage(String topic, int messageId, int qos, byte[] payload)
			throws Exception {
		
		// Every exception, including unreadable payloads and rejected classes, is logged here and
		// never leaves the method.
		try {
			// A message passes only if its source is not this system, its destination is not
			// empty, and the destination is this system or the broadcast marker. Observers waiting
			// on the message id are notified before the topic observers; a null source throws and
			// is logged below.
			logger.debug("Incoming message on topic " + topic);
			
			//Ricevo il messaggio e lo deserializzo
			final RemoteMessage 		incomingMessage = (RemoteMessage) deserializeMessage(payload);
			
			//Effettuo controllo per evitare che il gateway si iscriva a un messaggio da esso inviato!!
			if (!incomingMessage.getSource().equals(SystemUtils.getSystemName()) &&
				!StringUtils.isEmpty(incomingMessage.getDestination()) && 
					(incomingMessage.getDestination().equals(SystemUtils.getSystemName()) || incomingMessage.getDestination().equals(RemoteMessage.DESTINATION_BROADCAST))) {
				
				//Notifico il messaggio ai potenziali listener in attesa del messageId corrispondente
				notifyMessageIdObserver(incomingMessage);
				//Cerco i possibili observers sul topic passato e notifico il messaggio
				notifyTopicObserver(topic, incomingMessage);
			}
		
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	
	/**
	 * resolveClass is called for every class descriptor in the stream, so nested field and array
	 * types are checked as well as the top-level object; the first disallowed name stops reading
	 * with InvalidClassException.
	 */
	private static Object deserializeMessage(byte[] payload) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(payload)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isAllowedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Class not allowed in remote messages");
				}
				return super.resolveClass(desc);
			}
		}) {
			return in.readObject();
		}
	}

	private static boolean isAllowedClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		String element = name.substring(i);
		if (i > 0) {
			if (element.length() == 1) {
				return true;
			}
			if (element.startsWith("L") && element.endsWith(";")) {
				element = element.substring(1, element.length() - 1);
			}
		}
		return element.startsWith("java.") || element.startsWith("com.dranomex.");
	}

	@Override public void deliveryComplete(IMqttDeliveryToken token) {
		// Nessuna azione al completamento dell'invio
	}

	@Override public void connectionLost(Throwable cause) {
		logger.error("Connection lost:" + cause.getMessage());
		// When isDefaultUser returns true nothing is done. Otherwise this blocks the calling
		// thread, trying to connect and sleeping 15 seconds after each failure until isConnected
		// reports true.
		if (!talker.isDefaultUser()) {
			//Ripristino la connessione
			do {
				try {
					talker.connect();
	
				} catch (Exception e) {
					logger.error("Error while connecting to broker:" + e.getMessage());
					try {
						Thread.sleep(15000);
					} catch (InterruptedException e1) {
					}
				}
			} while (!talker.isConnected());
		}
	}

}

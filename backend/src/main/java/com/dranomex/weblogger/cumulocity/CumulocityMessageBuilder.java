/*
 * Collects the fields of an MQTT message through chained setters and creates it in build.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.services.mqtt.MqttMsg;

import java.util.Date;

/**
 * Classe builder per creare i messaggi mqtt in modo pulito.
 * E' necessario specificare SOLO l'id del servizio a cui inviare il messaggio e il topic
 * 
 *
 */

public class CumulocityMessageBuilder {

	private Integer serviceId;
	private String topic;
	/**
	 * The message defaults to an empty string, and the creation date defaults to the moment the
	 * builder was created, not the moment build is called.
	 */
	private String message = "";
	private Date creationDate = new Date();
	private boolean isCommand = false;


	private CumulocityMessageBuilder() {
		super();
	}
	
	public static CumulocityMessageBuilder builder() {
		return new CumulocityMessageBuilder();
	}

	public CumulocityMessageBuilder setServiceId(int serviceId) {
		this.serviceId = serviceId;
		return this;
	}

	public CumulocityMessageBuilder setTopic(String topic) {
		this.topic = topic;
		return this;
	}

	public CumulocityMessageBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public CumulocityMessageBuilder setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
		return this;
	}
	

	public CumulocityMessageBuilder setIsCommand(boolean isCommand) {
		this.isCommand = isCommand;
		return this;
	}

	/**
	 * Throws a plain Exception when serviceId was never set or topic is null, which includes an
	 * explicit setTopic(null).
	 */
	public MqttMsg build() throws Exception {
		if (this.serviceId != null && this.topic != null ) {
			return new MqttMsg(this.serviceId, this.topic, this.message, this.creationDate, this.isCommand);
		} else {
			throw new Exception("Essential info for creating mqtt message missing");
		}
	}

}

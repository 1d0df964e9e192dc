/*
 * Maps one queued MQTT message to a JPA entity. The five-argument constructor fills service,
 * topic, payload, creation date and command flag, and the provider assigns the id on persist.
 * Because @Id is on a field, JPA uses field access, and the column names follow the field names.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * JPA entity (table MQTTMSGDAO) for one message of an MQTT service kept for sending: service id,
 * topic, payload, creation date and whether it is a command.
 */
@Entity
public class MqttMsgDAO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The JPA provider chooses the generation strategy (AUTO). The id is null until the entity is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	/**
	 * Primitive, so an entity built through the empty constructor has service id 0.
	 */
	private int serviceId;

	private String topic;

	private String message;

	/**
	 * TIMESTAMP persists both date and time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date creationDate;

	/**
	 * The column name comes from the field, isCommand. JavaBeans tooling sees the property as
	 * "command" through isCommand()/setCommand().
	 */
	private boolean isCommand;

	/**
	 * Used by JPA when loading rows; every field stays at its default.
	 */
	public MqttMsgDAO() {
	}

	/**
	 * Leaves id null, so saving inserts a new row.
	 */
	public MqttMsgDAO(int serviceId, String topic, String message, Date creationDate, boolean isCommand) {
		this.serviceId = serviceId;
		this.topic = topic;
		this.message = message;
		this.creationDate = creationDate;
		this.isCommand = isCommand;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public boolean isCommand() {
		return isCommand;
	}

	public void setCommand(boolean isCommand) {
		this.isCommand = isCommand;
	}
}

/*
 * Maps one queued MongoDB message to a JPA entity. Unlike the MQTT and Hono message entities, it
 * carries no topic and no command flag. The three-argument constructor fills the data, and the
 * provider adds the id on persist.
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
 * JPA entity (table MONGODBMSGDAO) for one message of a MongoDB service kept for sending:
 * service id, payload and creation date.
 */
@Entity
public class MongodbMsgDAO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * AUTO leaves the generation strategy to the JPA provider. The value is null until persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	/**
	 * A primitive int, so it defaults to 0 when the entity is built empty.
	 */
	private int serviceId;

	private String message;

	/**
	 * TIMESTAMP stores date and time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date creationDate;

	/**
	 * Needed by JPA to materialise rows.
	 */
	public MongodbMsgDAO() {
	}

	/**
	 * Leaves id null, so persisting the result inserts a new row with a generated id.
	 */
	public MongodbMsgDAO(int serviceId, String message, Date creationDate) {
		this.serviceId = serviceId;
		this.message = message;
		this.creationDate = creationDate;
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
}
